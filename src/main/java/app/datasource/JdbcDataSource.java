/*
 * Holds one saved JDBC data source, stored as five strings in a fixed order: name, driver, URL,
 * user, password. JdbcDataSourceDialog builds one on OK, putting the driver class in driverName,
 * and saves it through JdbcStore. toString gives the name, so lists and boxes show the source by
 * its name.
 */
package app.datasource;

import app.io.RecordReader;
import app.persist.DataStream;

import java.io.IOException;

/**
 * A data source the user saved: its name, the driver it uses and its JDBC URL, user and password.
 */
public class JdbcDataSource {

    private String name = "";
    private String driverName = "";
    private String url = "";
    private String user = "";
    private String password = "";

    public JdbcDataSource() {
    }

    /**
     * This form leaves the password as "" and stores the other four values as given, null
     * included.
     */
    public JdbcDataSource(String name, String driverName, String url, String user) {
        this.name = name;
        this.driverName = driverName;
        this.url = url;
        this.user = user;
    }

    public JdbcDataSource(String name, String driverName, String url, String user, String password) {
        this(name, driverName, url, user);
        this.password = password == null ? "" : password;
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

    public String getPassword() {
        return password;
    }

    /**
     * Fields are read in the order writeTo writes them, so a change to either order must be made
     * in both. Only the password read is guarded, and only against UncheckedIOException; a failure
     * on the first four propagates.
     */
    public JdbcDataSource readFrom(RecordReader reader) throws IOException {
        name = reader.readString();
        driverName = reader.readString();
        url = reader.readString();
        user = reader.readString();
        try {
            password = reader.readString();
        } catch (java.io.UncheckedIOException e) {
            // a source saved without a password (its URL may carry one)
            password = "";
        }
        return this;
    }

    /**
     * The password is written last, and readFrom expects it there.
     */
    public void writeTo(DataStream writer) throws IOException {
        writer.writeString(name);
        writer.writeString(driverName);
        writer.writeString(url);
        writer.writeString(user);
        writer.writeString(password);
    }

    @Override
    public String toString() {
        return name;
    }
}
