package app.datasource;

/**
 * Driver config.
 */
public class DriverConfig {

    private boolean confirmed;
    private String id;
    private String name;
    private Object driver;
    private Object urlPrefix;

    public void setConfirmed(boolean flag) {
        this.confirmed = flag;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getDriver() {
        return driver;
    }

    public Object getUrlPrefix() {
        return urlPrefix;
    }
}
