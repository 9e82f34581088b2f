package emo.doors.typeregistry;

/**
 * The class type of ByteBuilder.
 */
public class ByteBuilder {
    public void append(byte[] bytes) {
    }

    public byte[] toByteArray() {
        return null;
    }
}
