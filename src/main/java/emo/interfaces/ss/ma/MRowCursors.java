package emo.interfaces.ss.ma;

/**
 * The interface type of MRowCursors.
 */
public interface MRowCursors {
}
