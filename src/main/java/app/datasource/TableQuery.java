package app.datasource;

/**
 * Table query.
 */
public class TableQuery {

    private String text;

    public TableQuery(String text) {
        this.text = text;
    }
}
