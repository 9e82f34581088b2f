package app.datasource;

import app.io.input.DataReader;
import app.model.sheet.Workbook;
import app.persist.DataStream;
import emo.doors.CellData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * How a query reaches its database: a JDBC URL with user name and password. It opens the
 * connection, writes itself to a file or a workbook table and reads itself back. Subclasses say
 * where the settings come from (kept in the workbook, or a named connection).
 */
public class DbConnector implements Cloneable {

    /** Name of the query table and column the connector reads (for the external-data filters). */
    public String name;
    public String table;
    public String column;
    protected String url = "";
    protected String user = "";
    protected String password = "";
    /** Row of the workbook table the connector is stored in, or -1. */
    protected int row = -1;
    protected int sheetTable = -1;

    public DbConnector() {
    }

    public DbConnector(String url, String user, String password) {
        this.url = url == null ? "" : url;
        this.user = user == null ? "" : user;
        this.password = password == null ? "" : password;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    /** Opens a connection to the database. */
    public Connection getConnection(Workbook book) throws DbException {
        try {
            return DriverManager.getConnection(url, user, password);
        } catch (SQLException e) {
            throw new DbException(e, 4);
        }
    }

    public DbConnector readFrom(DataReader in) {
        url = in.readString();
        user = in.readString();
        password = in.readString();
        return this;
    }

    public void writeTo(DataStream out) throws IOException {
        out.writeString(url);
        out.writeString(user);
        out.writeString(password);
    }

    /** Stores the connector as a row of the workbook table and gives the row. */
    public int saveToSheet(Workbook book, int table) {
        if (row >= 0) {
            book.removeRow(table, row);
        }
        this.sheetTable = table;
        row = book.addRow(table, new Object[] {url, user, password});
        return row;
    }

    /** Reads the connector stored in row {@code row} of the workbook table. */
    protected void loadFromSheet(Workbook book, int table, int row) {
        this.sheetTable = table;
        this.row = row;
        Object[] data = book.getRow(table, row);
        if (data != null && data.length >= 3) {
            url = (String) data[0];
            user = (String) data[1];
            password = (String) data[2];
        }
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /** Forgets the stored row (its data goes with the cell data). */
    public void release(CellData data) {
        row = -1;
    }
}
