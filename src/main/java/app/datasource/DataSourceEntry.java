package app.datasource;

import app.model.sheet.Workbook;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * One data source the user can import from: its name and location (a JDBC URL or a file), and
 * the connection opened to it. Connecting interactively may be aborted by the user.
 */
public class DataSourceEntry {

    private final String name;
    private String resourceLocation;
    private boolean interactive = true;
    private boolean aborted;
    private Connection connection;

    public DataSourceEntry(String name, String resourceLocation) {
        this.name = name;
        this.resourceLocation = resourceLocation;
    }

    /** A saved JDBC data source: its URL, with the user it connects as (a password goes in the URL). */
    public DataSourceEntry(JdbcDataSource source) {
        this(source.getName(), source.getUrl());
        this.user = source.getUser();
    }

    /** The user the connection is opened as, or null for the one the URL names. */
    private String user;

    public String getName() {
        return name;
    }

    /** The user the connection is opened as ("" for the one the URL names). */
    public String getUser() {
        return user == null ? "" : user;
    }

    public String getResourceLocation() {
        return resourceLocation;
    }

    public void setResourceLocation(String resourceLocation) {
        this.resourceLocation = resourceLocation;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /** Opens the connection to the source. */
    public void connect(Workbook book) throws DataSourceException {
        aborted = false;
        try {
            java.util.Properties info = new java.util.Properties();
            if (user != null && !user.isEmpty()) {
                info.setProperty("user", user);
            }
            connection = DriverManager.getConnection(resourceLocation, info);
        } catch (SQLException e) {
            throw new DataSourceException(e, 2);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    /** True when the user cancelled the last connect. */
    public boolean isAborted() {
        return aborted;
    }

    public void abort() {
        aborted = true;
    }

    @Override
    public String toString() {
        return name;
    }
}
