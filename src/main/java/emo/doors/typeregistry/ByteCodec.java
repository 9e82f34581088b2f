package emo.doors.typeregistry;

/**
 * The class type of ByteCodec.
 */
public class ByteCodec {
    public static void putInt(byte[] bytes, int n1, int n2) {
    }

    public static byte[] encodeString(String text) {
        return null;
    }

    public static byte[] encode(String text) {
        return null;
    }
}
