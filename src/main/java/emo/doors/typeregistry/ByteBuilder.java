package emo.doors.typeregistry;

import java.io.ByteArrayOutputStream;

/**
 * Collects byte arrays one after another and gives them back as one array.
 */
public class ByteBuilder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void append(byte[] bytes) {
        if (bytes != null) {
            out.write(bytes, 0, bytes.length);
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
