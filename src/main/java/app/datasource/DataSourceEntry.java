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

    /** A saved JDBC data source: its URL, with the user and password it connects as and its driver class. */
    public DataSourceEntry(JdbcDataSource source) {
        this(source.getName(), source.getUrl());
        this.user = source.getUser();
        this.password = source.getPassword();
        this.driverClass = source.getDriverName();
    }

    /** A saved query: its database, opened to run the query's statement again. */
    public DataSourceEntry(QueryDefinition query) throws DbException {
        this(query.toString(), query.getQuery().getUrl());
        this.user = query.getQuery().getUser();
        this.password = query.getQuery().getPassword();
        this.savedQuery = query;
    }

    /** The user the connection is opened as, or null for the one the URL names. */
    private String user;
    /** The password of the user, or null for the one the URL names. */
    private String password;
    /** The JDBC driver class loaded before connecting, or null for the drivers already known. */
    private String driverClass;
    /** The saved query this entry opens, or null for a data source. */
    private QueryDefinition savedQuery;

    public String getName() {
        return name;
    }

    /** The user the connection is opened as ("" for the one the URL names). */
    public String getUser() {
        return user == null ? "" : user;
    }

    /** The password of the user ("" for the one the URL names). */
    public String getPassword() {
        return password == null ? "" : password;
    }

    /** The saved query this entry opens, or null for a data source. */
    public QueryDefinition getSavedQuery() {
        return savedQuery;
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
            if (password != null && !password.isEmpty()) {
                info.setProperty("password", password);
            }
            if (driverClass != null && !driverClass.trim().isEmpty()) {
                // the driver the user set up; its jar must be on the class path
                Class.forName(driverClass.trim());
            }
            connection = DriverManager.getConnection(resourceLocation, info);
        } catch (SQLException | ClassNotFoundException e) {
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
