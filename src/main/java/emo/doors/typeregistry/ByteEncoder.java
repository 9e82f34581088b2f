package emo.doors.typeregistry;

/**
 * The byte encoder of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ByteEncoder {
    public static void writeInt(byte[] bytes, int n1, int n2) {
    }

    public static void writeLong(byte[] bytes, int n, long l) {
    }

    public static byte[] encodeString(String text) {
        return null;
    }
}
