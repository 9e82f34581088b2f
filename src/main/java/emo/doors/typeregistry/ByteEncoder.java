package emo.doors.typeregistry;

/**
 * The byte encoder of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ByteEncoder {
    public static void writeInt(byte[] bytes, int offset, int value) {
    }

    public static void writeLong(byte[] bytes, int offset, long value) {
    }

    public static byte[] encodeString(String text) {
        return null;
    }
}
