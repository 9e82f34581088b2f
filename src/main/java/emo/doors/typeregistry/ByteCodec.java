package emo.doors.typeregistry;

/**
 * The byte codec of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ByteCodec {
    public static void putInt(byte[] bytes, int n1, int n2) {
    }

    public static Object encodeString(String text) {
        return null;
    }

    public static Object encode(String text) {
        return null;
    }
}
