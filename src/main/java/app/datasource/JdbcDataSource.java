package app.datasource;

import app.io.RecordReader;
import app.persist.DataStream;

import java.io.IOException;

/**
 * A data source the user saved: its name, the driver it uses and its JDBC URL and user.
 */
public class JdbcDataSource {

    private String name = "";
    private String driverName = "";
    private String url = "";
    private String user = "";

    public JdbcDataSource() {
    }

    public JdbcDataSource(String name, String driverName, String url, String user) {
        this.name = name;
        this.driverName = driverName;
        this.url = url;
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public JdbcDataSource readFrom(RecordReader reader) throws IOException {
        name = reader.readString();
        driverName = reader.readString();
        url = reader.readString();
        user = reader.readString();
        return this;
    }

    public void writeTo(DataStream writer) throws IOException {
        writer.writeString(name);
        writer.writeString(driverName);
        writer.writeString(url);
        writer.writeString(user);
    }

    @Override
    public String toString() {
        return name;
    }
}
