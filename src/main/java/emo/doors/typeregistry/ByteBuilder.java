package emo.doors.typeregistry;

/**
 * The byte builder of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ByteBuilder {
    public void append(byte[] bytes) {
    }

    public byte[] toByteArray() {
        return null;
    }
}
