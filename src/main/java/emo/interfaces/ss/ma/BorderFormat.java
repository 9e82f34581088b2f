package emo.interfaces.ss.ma;

/**
 * The interface type of BorderFormat.
 */
public interface BorderFormat {
}
