package app.datasource;

/**
 * A named ODBC data source and the JDBC URL that reaches it.
 */
public class ODBCMapping extends DataSourceEntry {

    public ODBCMapping(String name, String url) {
        super(name, url);
    }
}
