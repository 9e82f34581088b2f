package emo.doors.typeregistry;

import java.nio.charset.StandardCharsets;

/**
 * Byte encoding of the values a cell attribute stores: ints big-endian in four bytes, strings as a
 * four-byte length followed by their UTF-8 bytes.
 */
public class ByteCodec {
    /** Writes {@code value} big-endian into bytes at offset {@code offset}. */
    public static void putInt(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }

    /** Reads the big-endian int at offset {@code offset}. */
    public static int getInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16) | ((bytes[offset + 2] & 0xff) << 8)
                | (bytes[offset + 3] & 0xff);
    }

    /** The length-prefixed UTF-8 bytes of text; a null text gives length -1 and no bytes. */
    public static byte[] encodeString(String text) {
        if (text == null) {
            byte[] b = new byte[4];
            putInt(b, 0, -1);
            return b;
        }
        byte[] s = text.getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[4 + s.length];
        putInt(b, 0, s.length);
        System.arraycopy(s, 0, b, 4, s.length);
        return b;
    }

    public static byte[] encode(String text) {
        return encodeString(text);
    }
}
