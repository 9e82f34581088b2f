package emo.interfaces.ss.ma;

/**
 * The interface type of MColumnCursors.
 */
public interface MColumnCursors {
}
