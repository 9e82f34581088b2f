package app.text.model;

import app.core.text.model.TextDocument;

/**
 * Class attribute pool used by the sheet program.
 */
public class AttributePool {
    public Object encode(short[] bookmark_cmd, int n) {
        return null;
    }

    public static Object getPool(TextDocument theDocument) {
        return null;
    }

    public static Object copy(AttributePool format1, AttributePool format2, int n, Object objectValue, int n2, int n3) {
        return null;
    }

    public short[] decode(int n, Object objectValue) {
        return null;
    }
}
