package app.datasource;

/**
 * Region data.
 */
public interface RegionData {

    QueryColumn getColumn();
}
