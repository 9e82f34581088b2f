package app.text.model;

import app.core.text.model.TextDocument;

/**
 * Class attribute pool used by the sheet program.
 */
public class AttributePool {
    public Object encode(short[] shorts, int n) {
        return null;
    }

    public static Object getPool(TextDocument textDocument) {
        return null;
    }
}
