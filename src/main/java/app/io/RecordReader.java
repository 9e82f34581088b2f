package app.io;

import app.io.input.DataReader;
import emo.system.AppContext;
import java.io.File;

/**
 * Class record reader used by the sheet program.
 */
public class RecordReader extends DataReader {
    AppContext context;
    File file;
    String stringValue;

    public RecordReader() {
    }

    /** The records of the file, as {@link app.persist.DataStream} wrote them; null when unreadable. */
    private app.persist.DataStream in;

    /** Reads the records of the file (mode as {@link app.persist.DataStream} takes it). */
    public RecordReader(AppContext context, File file, String stringValue) {
        this.context = context;
        this.file = file;
        this.stringValue = stringValue;
        try {
            in = new app.persist.DataStream(file, stringValue);
        } catch (java.io.IOException e) {
            in = null;
        }
    }

    public void close() {
        in = null;
    }

    public int readInt() {
        if (in == null) {
            throw new java.io.UncheckedIOException(new java.io.FileNotFoundException(String.valueOf(file)));
        }
        return in.readInt();
    }

    @Override
    public String readString() {
        if (in == null) {
            throw new java.io.UncheckedIOException(new java.io.FileNotFoundException(String.valueOf(file)));
        }
        return in.readString();
    }

    /** One byte, as DataStream.writeBoolean wrote it. */
    @Override
    public boolean readBoolean() {
        byte[] b = new byte[1];
        if (in == null || in.read(b, 0, 1) != 1) {
            throw new java.io.UncheckedIOException(new java.io.EOFException(String.valueOf(file)));
        }
        return b[0] != 0;
    }
}
