package app.io;

import emo.system.AppContext;
import java.io.File;

/**
 * Class record reader used by the sheet program.
 */
public class RecordReader {
    public RecordReader() {
    }

    public RecordReader(AppContext appContext, File file, String stringValue) {
    }

    public void close() {
    }

    public int readInt() {
        return 0;
    }
}
