package emo.doors.typeregistry;

/**
 * The class type of ByteCodec.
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
