package app.datasource;

/**
 * A query for the columns of one database table.
 */
public class TableQuery {

    private final String tableName;

    public TableQuery(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /** The statement that reads no rows but gives the table's columns. */
    public String toSql() {
        return "SELECT * FROM " + tableName + " WHERE 1=0";
    }
}
