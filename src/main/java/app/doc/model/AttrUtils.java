package app.doc.model;

import app.core.text.model.TextDocument;

/**
 * Attr utils.
 */
public class AttrUtils {

    public static void normalizeAttrs(TextDocument textDocument) {
    }

    public static void normalizeParagraphs(TextDocument textDocument) {
    }

    public static boolean contains(short[] shorts, int i) {
        return false;
    }
}
