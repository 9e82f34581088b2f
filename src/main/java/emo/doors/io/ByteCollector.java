package emo.doors.io;

/**
 * The class type of ByteCollector.
 */
public class ByteCollector {
    public void append(byte[] bytes) {
    }

    public byte[] toByteArray() {
        return null;
    }
}
