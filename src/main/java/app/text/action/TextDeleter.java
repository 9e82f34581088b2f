package app.text.action;

import app.doc.edit.TextEditor;

/**
 * Class text deleter used by the sheet program.
 */
public class TextDeleter {
    public static void delete(TextEditor formu, long[] longs, boolean flag) {
    }
}
