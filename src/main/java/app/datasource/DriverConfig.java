/*
 * Holds the settings of one JDBC driver while a driver dialog edits them. editDriver in
 * JdbcDataSourceDialog builds one, shows it in a DriverConfigDialog, and saves a driver only if
 * isConfirmed is then true. The id is fixed at construction; the name, driver class and prefix can
 * be changed.
 */
package app.datasource;

/**
 * The settings of a JDBC driver the user set up: its id, display name, driver class and URL
 * prefix, and whether the user confirmed the settings.
 */
public class DriverConfig {

    private String id;
    private String name;
    private String driver;
    private String urlPrefix;
    /**
     * This starts false, so a config that was never confirmed counts as cancelled.
     */
    private boolean confirmed;

    /**
     * Only the constructor turns null into ""; set and the single setters store null as given.
     */
    public DriverConfig(String id, String name, String driver, String urlPrefix) {
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.driver = driver == null ? "" : driver;
        this.urlPrefix = urlPrefix == null ? "" : urlPrefix;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDriver() {
        return driver;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public void set(String name, String driver, String urlPrefix) {
        this.name = name;
        this.driver = driver;
        this.urlPrefix = urlPrefix;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }
}
