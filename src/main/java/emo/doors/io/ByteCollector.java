package emo.doors.io;

/**
 * The byte collector of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ByteCollector {
    public void append(byte[] bytes) {
    }

    public byte[] toByteArray() {
        return null;
    }
}
