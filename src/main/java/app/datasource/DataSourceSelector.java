package app.datasource;

/**
 * Data source selector.
 */
public class DataSourceSelector {

    public Object locationBox;
    public Object currentSource;

    public void applyLocation() {
    }

    public void locationEdited() {
    }
}
