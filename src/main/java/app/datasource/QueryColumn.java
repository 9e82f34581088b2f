package app.datasource;

/**
 * Query column.
 */
public class QueryColumn {

    private Object name;

    public Object getName() {
        return name;
    }
}
