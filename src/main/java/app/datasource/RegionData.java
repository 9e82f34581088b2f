package app.datasource;

/**
 * An item of a query result's region: the column it shows.
 */
public interface RegionData {

    QueryColumn getColumn();
}
