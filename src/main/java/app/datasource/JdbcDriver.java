package app.datasource;

import app.io.RecordReader;
import app.persist.DataStream;
import java.util.Vector;

/**
 * Jdbc driver.
 */
public class JdbcDriver {

    private static Vector defaultDrivers;

    public static Vector getDefaultDrivers() {
        return defaultDrivers;
    }

    public Object readFrom(RecordReader recordReader) {
        return null;
    }

    public void writeTo(DataStream dataStream) {
    }
}
