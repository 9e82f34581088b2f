package app.datasource;

/**
 * Data source exception.
 */
public class DataSourceException {


}
