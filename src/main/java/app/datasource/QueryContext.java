package app.datasource;

import app.model.sheet.Workbook;

/**
 * Query context.
 */
public class QueryContext {

    private DbConnector dbConnector;
    private Workbook workbook;

    private Object connection;

    public QueryContext(DbConnector dbConnector, Workbook workbook) {
        this.dbConnector = dbConnector;
        this.workbook = workbook;
    }

    public Object getConnection() {
        return connection;
    }
}
