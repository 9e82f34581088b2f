package app.datasource;

import app.io.RecordReader;
import app.persist.DataStream;

/**
 * Jdbc data source.
 */
public class JdbcDataSource {

    public Object readFrom(RecordReader recordReader) {
        return null;
    }

    public void writeTo(DataStream dataStream) {
    }
}
