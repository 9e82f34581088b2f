package emo.doors;

/**
 * Encodes numbers into the fixed-width text of recorded action arguments.
 */
public final class NumberCodec {

    private NumberCodec() {
    }

    /** Encodes a number as text of a fixed width (8 hex digits), so that codes can be joined. */
    public static String encode(int value) {
        String s = Integer.toHexString(value);
        return "00000000".substring(s.length()) + s;
    }

    /** Encodes a number object (its int value) or, for other objects, their text. */
    public static String encode(Object value) {
        if (value instanceof Number) {
            return encode(((Number) value).intValue());
        }
        return String.valueOf(value);
    }

    public static int decode(String text, int offset) {
        return (int) Long.parseLong(text.substring(offset, offset + 8), 16);
    }
}
