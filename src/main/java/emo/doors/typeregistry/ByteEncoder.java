package emo.doors.typeregistry;

/**
 * The class type of ByteEncoder.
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
