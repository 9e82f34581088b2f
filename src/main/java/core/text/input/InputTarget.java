package core.text.input;

/**
 * Receives text picked from a symbol list or typed by code, to put into the active cell.
 */
public interface InputTarget {

    /** Inserts text; a null font name inserts plain text. */
    void insertText(String text, String fontName);

    /** Inserts text, recording it under the given list index. */
    void insertTextAt(String text, String fontName, int index);

    /** Inserts the character with the given code. */
    void insertNumber(int code);
}
