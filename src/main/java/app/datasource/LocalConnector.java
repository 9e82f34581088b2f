package app.datasource;

import app.io.input.DataReader;
import app.model.sheet.Workbook;

/**
 * A connector whose settings are kept in the workbook itself.
 */
public class LocalConnector extends DbConnector {

    public LocalConnector() {
    }

    public LocalConnector(String url, String user, String password) {
        super(url, user, password);
    }

    /** The connector stored in row {@code row} of the workbook table. */
    public LocalConnector(Workbook book, int table, int row) {
        loadFromSheet(book, table, row);
    }

    @Override
    public LocalConnector readFrom(DataReader in) {
        super.readFrom(in);
        return this;
    }
}
