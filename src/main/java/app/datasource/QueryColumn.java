package app.datasource;

/**
 * A column of a query result: its name and the table it comes from.
 */
public class QueryColumn {

    private final String name;
    private final String table;

    public QueryColumn(String name, String table) {
        this.name = name;
        this.table = table;
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }
}
