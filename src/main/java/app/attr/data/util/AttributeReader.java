package app.attr.data.util;

import app.model.text.attr.TextAttributes;
import emo.doors.CodecUtil;

/**
 * Reads single values out of attribute arrays and text attribute sets.
 */
public class AttributeReader {

    private AttributeReader() {
    }

    /** The value stored under key in a key/value attribute array, or -1 when absent. */
    public static int getValue(short[] attributes, int key) {
        return CodecUtil.getInt(attributes, key);
    }

    /** The value of key in a text attribute set, or -1 when absent. */
    public static int getValue(TextAttributes attributes, int key) {
        return attributes == null ? -1 : CodecUtil.getInt(attributes.toArray(null), key);
    }
}
