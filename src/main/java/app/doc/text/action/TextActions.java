package app.doc.text.action;

import app.doc.edit.TextEditor;

/**
 * Text actions.
 */
public class TextActions {

    public Object deleteRange(TextEditor textEditor, long[] longs, boolean flag) {
        return null;
    }
}
