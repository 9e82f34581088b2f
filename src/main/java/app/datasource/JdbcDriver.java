package app.datasource;

import app.io.RecordReader;
import app.persist.DataStream;

import java.io.IOException;
import java.util.Vector;

/**
 * A JDBC driver known to the import: its display name, driver class and URL prefix. The default
 * list holds the drivers of the JDK's own protocols only; the user adds others.
 */
public class JdbcDriver {

    private String name = "";
    private String driverClass = "";
    private String urlPrefix = "";

    public JdbcDriver() {
    }

    public JdbcDriver(String name, String driverClass, String urlPrefix) {
        this.name = name;
        this.driverClass = driverClass;
        this.urlPrefix = urlPrefix;
    }

    /** The drivers set up before the user adds any (none: every driver is added by the user). */
    public static Vector getDefaultDrivers() {
        return new Vector();
    }

    public String getName() {
        return name;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public JdbcDriver readFrom(RecordReader reader) throws IOException {
        name = reader.readString();
        driverClass = reader.readString();
        urlPrefix = reader.readString();
        return this;
    }

    public void writeTo(DataStream writer) throws IOException {
        writer.writeString(name);
        writer.writeString(driverClass);
        writer.writeString(urlPrefix);
    }

    @Override
    public String toString() {
        return name;
    }
}
