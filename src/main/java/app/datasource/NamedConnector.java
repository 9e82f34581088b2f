package app.datasource;

import app.io.input.DataReader;
import app.model.sheet.Workbook;

/**
 * A connector known by the name of a connection the user set up; the name is kept with the
 * connection settings.
 */
public class NamedConnector extends DbConnector {

    private String name;

    public NamedConnector(String name) {
        this.name = name;
    }

    /** The connection the user set up under this name: its URL, user and password. */
    public NamedConnector(String name, String url, String user, String password) {
        super(url, user, password);
        this.name = name;
    }

    /** The connector stored in row {@code row} of the workbook table. */
    public NamedConnector(Workbook book, int table, int row) {
        loadFromSheet(book, table, row);
    }

    public String getName() {
        return name;
    }

    /** The name of the connection (a saved query keeps it). */
    @Override
    public String toString() {
        return name == null ? super.toString() : name;
    }

    @Override
    public NamedConnector readFrom(DataReader in) {
        super.readFrom(in);
        return this;
    }
}
