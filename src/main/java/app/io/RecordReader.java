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

    public RecordReader(AppContext context, File file, String stringValue) {
        this.context = context;
        this.file = file;
        this.stringValue = stringValue;
    }

    public void close() {
    }

    public int readInt() {
        return 0;
    }
}
