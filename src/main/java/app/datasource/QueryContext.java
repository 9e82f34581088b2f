package app.datasource;

import app.model.sheet.Workbook;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

/**
 * A connection opened for a workbook's query, and the column lists read through it.
 */
public class QueryContext {

    private final DbConnector connector;
    private final Workbook book;
    private Connection connection;

    public QueryContext(DbConnector connector, Workbook book) {
        this.connector = connector;
        this.book = book;
    }

    /** The open connection, or null when the database cannot be reached. */
    public Connection getConnection() {
        if (connection == null && connector != null) {
            try {
                connection = connector.getConnection(book);
            } catch (DbException e) {
                connection = null;
            }
        }
        return connection;
    }

    /** The columns of the query's table, as {@link ColumnDef}s. */
    public Vector query(TableQuery query, Workbook book) throws Exception {
        Vector columns = new Vector();
        Connection c = getConnection();
        if (c == null) {
            return columns;
        }
        // The key columns are the table's primary key, as the database metadata gives it.
        java.util.Set<String> keys = new java.util.HashSet<>();
        try (ResultSet pk = c.getMetaData().getPrimaryKeys(null, null, query.getTableName())) {
            while (pk.next()) {
                keys.add(pk.getString("COLUMN_NAME"));
            }
        }
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query.toSql())) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                columns.add(new ColumnDef(query.getTableName(), md.getColumnName(i), md.getColumnType(i),
                        md.getPrecision(i), keys.contains(md.getColumnName(i)),
                        md.isNullable(i) == ResultSetMetaData.columnNoNulls));
            }
        }
        return columns;
    }
}
