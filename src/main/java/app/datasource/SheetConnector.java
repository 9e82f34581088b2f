package app.datasource;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A sheet as a query's database (a workbook file picked as the source): each connection is a
 * database in memory holding one table named after the sheet; the sheet's first row names the
 * columns (a blank one by its column letter), the rows under it are the records, and a column
 * holding only numbers is numeric.
 */
public class SheetConnector extends DbConnector {

    private final SheetModel sheet;

    public SheetConnector(SheetModel sheet) {
        super("jdbc:h2:mem:;CASE_INSENSITIVE_IDENTIFIERS=TRUE", "", "");
        this.sheet = sheet;
    }

    @Override
    public Connection getConnection(Workbook book) throws DbException {
        Connection c = super.getConnection(book);
        int rows = sheet.getLastRow();
        int cols = sheet.getLastColumn();
        StringBuilder create = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int col = 0; col <= cols; col++) {
            boolean number = true;
            for (int r = 1; r <= rows; r++) {
                number &= value(r, col) == null || value(r, col) instanceof Number;
            }
            Object name = value(0, col);
            create.append(col == 0 ? "" : ", ").append(quote(name == null ? QueryRunner.cellName(0, col).replace("1", "")
                    : name.toString())).append(number ? " DOUBLE" : " VARCHAR");
            marks.append(col == 0 ? "?" : ", ?");
        }
        try (Statement st = c.createStatement()) {
            st.execute("CREATE TABLE " + quote(sheet.getName()) + " (" + create + ")");
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO " + quote(sheet.getName()) + " VALUES (" + marks + ")")) {
                for (int r = 1; r <= rows; r++) {
                    for (int col = 0; col <= cols; col++) {
                        Object v = value(r, col);
                        insert.setObject(col + 1, v == null || v instanceof Number ? v : v.toString());
                    }
                    insert.executeUpdate();
                }
            }
            return c;
        } catch (SQLException e) {
            try {
                c.close();
            } catch (SQLException ignore) {
                // closing only
            }
            throw new DbException(e, 4);
        }
    }

    /** The statement a query of the sheet starts from: all of its table. */
    public String getStatement() {
        return "SELECT * FROM " + quote(sheet.getName());
    }

    private Object value(int row, int col) {
        Object v = sheet.getCellValue(row, col);
        return v instanceof Formula ? ((Formula) v).getValue() : v;
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }
}
