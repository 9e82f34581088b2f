package app.datasource;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Runs the SQL of a query over JDBC and writes the result into a sheet: the column names on the
 * first row, then one row per record. The area written becomes a query range of the sheet
 * ({@link FilterItem}), which refresh runs again in place.
 */
public final class QueryRunner {

    private QueryRunner() {
    }

    /**
     * Writes the result of sql from (row, col); gives the area {startRow, startCol, endRow,
     * endCol}. Numbers are kept as numbers, truth values as such, other values as text.
     */
    public static int[] write(Connection connection, String sql, SheetModel sheet, int row, int col,
            boolean header) throws SQLException {
        try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            int r = row;
            if (header) {
                for (int i = 0; i < n; i++) {
                    sheet.setCellValue(r, col + i, md.getColumnLabel(i + 1));
                }
                r++;
            }
            while (rs.next()) {
                for (int i = 0; i < n; i++) {
                    sheet.setCellValue(r, col + i, toCellValue(rs.getObject(i + 1)));
                }
                r++;
            }
            sheet.refreshRows(row, Math.max(row, r - 1));
            return new int[] {row, col, Math.max(row, r - 1), col + Math.max(0, n - 1)};
        }
    }

    static Object toCellValue(Object v) {
        if (v == null || v instanceof Boolean || v instanceof String) {
            return v;
        }
        if (v instanceof Number) {
            // a whole number is kept as a Long, as a typed one is (AbstractFill.toCellValue): its text is "2", not "2.0"
            if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
                return Long.valueOf(((Number) v).longValue());
            }
            if (v instanceof java.math.BigInteger || v instanceof java.math.BigDecimal) {
                try {
                    return Long.valueOf(new java.math.BigDecimal(v.toString()).longValueExact());
                } catch (ArithmeticException e) {
                    // not a whole number within a Long: kept as a double below
                }
            }
            double d = ((Number) v).doubleValue();
            return d == (long) d ? (Object) Long.valueOf((long) d) : (Object) d;
        }
        return v.toString();
    }

    /** Empties the cells of the area {startRow, startCol, endRow, endCol}. */
    public static void clear(SheetModel sheet, int[] area) {
        if (area == null) {
            return;
        }
        for (int r = area[0]; r <= area[2]; r++) {
            for (int c = area[1]; c <= area[3]; c++) {
                sheet.setCellValue(r, c, null);
            }
        }
    }

    /**
     * Runs the query into the sheet at (row, col) and keeps it as a query range of the sheet: a
     * range of the same title (the query edited) is replaced, a new query gets a title of its own
     * (DoorRecord.assignUniqueName: the source's name and a number); gives the range.
     */
    public static FilterItem runInto(Workbook book, SheetModel sheet, QueryDefinition definition,
            Connection connection, int row, int col) throws SQLException {
        CellFilters holder = CellFilters.obtain(book, sheet);
        FilterItem item = new FilterItem(sheet, holder.getItems().size() + 1);
        item.definition = definition;
        item.setCells(write(connection, definition.getSql(), sheet, row, col, true));
        if (!holder.hasItemNamed(definition.getTitle())) {
            item.record.assignUniqueName(book, sheet, definition);
        }
        track(book, item);
        holder.addOrReplace(item);
        return item;
    }

    /** Runs the query of the range again over its database and rewrites the range in place. */
    public static void refresh(Workbook book, FilterItem item) throws SQLException, DbException {
        SheetModel sheet = item.getSheetModel();
        int[] area = item.getCells();
        if (sheet == null || area == null || item.definition == null) {
            return;
        }
        try (Connection c = item.definition.getQuery().getConnection(book)) {
            int[] cells = write(c, item.definition.getSql(), sheet, area[0], area[1], true);
            for (int r = area[0]; r <= area[2]; r++) {
                for (int k = area[1]; k <= area[3]; k++) {
                    if (r > cells[2] || k > cells[3]) {
                        sheet.setCellValue(r, k, null);
                    }
                }
            }
            item.setCells(cells);
        }
        track(book, item);
    }

    /**
     * Prepares the range for writing its edits back (DbSheetUpdater): the columns of the query's
     * table go to the query's settings (CellFilters.queryItems, the key being the table's primary
     * key), the key value of each row of the range (the header row first) is kept, and every row
     * starts unchanged. A query whose table has no key is not marked for writing back.
     */
    static void track(Workbook book, FilterItem item) {
        QueryDefinition definition = item.definition;
        SheetModel sheet = item.getSheetModel();
        int[] area = item.getCells();
        item.clear();
        if (definition.getSettings() == null || sheet == null || area == null) {
            return;
        }
        Vector columns = definition.getSettings().getColumns();
        columns.clear();
        QueryContext context = null;
        try {
            context = new QueryContext(definition.getQuery(), book);
            Vector found = CellFilters.queryItems(definition.getSql(), context, true, book);
            if (found != null) {
                columns.addAll(found);
            }
        } catch (Exception e) {
            // no table found in the statement: the range is not written back
        } finally {
            try {
                if (context != null && context.getConnection() != null) {
                    context.getConnection().close();
                }
            } catch (SQLException e) {
                // closing only
            }
        }
        int keyCol = -1;
        for (int i = columns.size(); --i >= 0 && keyCol < 0;) {
            ColumnDef def = (ColumnDef) columns.elementAt(i);
            for (int c = area[1]; def.isKey() && c <= area[3] && keyCol < 0; c++) {
                if (def.getColumn().equalsIgnoreCase(String.valueOf(sheet.getCellValue(area[0], c)))) {
                    keyCol = c;
                }
            }
        }
        definition.setModified(keyCol >= 0);
        if (keyCol < 0) {
            return;
        }
        String[] keys = new String[area[2] - area[0] + 1];
        for (int i = 0; i < keys.length; i++) {
            Object v = sheet.getCellValue(area[0] + i, keyCol);
            keys[i] = v instanceof Double && (Double) v == Math.rint((Double) v)
                    ? String.valueOf(((Double) v).longValue()) : v == null ? null : v.toString();
        }
        item.setKeyValues(keys);
        item.setRowStates(new int[keys.length]);
    }

    /** The {row, column} (0-based) of a cell name such as "B3"; null when it is not one. */
    public static int[] parseCell(String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$?([A-Za-z]{1,3})\\$?([0-9]{1,7})").matcher(name.trim());
        if (!m.matches()) {
            return null;
        }
        int col = 0;
        for (char ch : m.group(1).toUpperCase().toCharArray()) {
            col = col * 26 + (ch - 'A' + 1);
        }
        int row = Integer.parseInt(m.group(2)) - 1;
        return row < 0 ? null : new int[] {row, col - 1};
    }

    /**
     * Asks for the statement and the cell the result goes to (prefilled); gives {sql, cell} or
     * null when cancelled.
     */
    public static String[] ask(java.awt.Component owner, String title, String sql, String cell) {
        return ask(owner, title, sql, cell, null);
    }

    /**
     * The same question with a "save query" button beside it: the button hands the statement
     * typed so far to {@code save} (no button when save is null).
     */
    public static String[] ask(java.awt.Component owner, String title, String sql, String cell,
            java.util.function.Consumer<String> save) {
        javax.swing.JTextArea sqlArea = new javax.swing.JTextArea(sql == null ? "" : sql, 6, 40);
        javax.swing.JTextField cellField = new javax.swing.JTextField(cell == null ? "A1" : cell, 8);
        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout(4, 4));
        panel.add(new javax.swing.JScrollPane(sqlArea), java.awt.BorderLayout.CENTER);
        panel.add(cellField, java.awt.BorderLayout.SOUTH);
        if (save != null) {
            javax.swing.JButton saveButton = new javax.swing.JButton("保存查询(S)...");
            saveButton.setMnemonic('S');
            saveButton.addActionListener(e -> save.accept(sqlArea.getText()));
            javax.swing.JPanel side = new javax.swing.JPanel(new java.awt.BorderLayout());
            side.add(saveButton, java.awt.BorderLayout.NORTH);
            panel.add(side, java.awt.BorderLayout.EAST);
        }
        int answer = javax.swing.JOptionPane.showConfirmDialog(owner, panel, title,
                javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.PLAIN_MESSAGE);
        return answer == javax.swing.JOptionPane.OK_OPTION ? new String[] {sqlArea.getText(), cellField.getText()} : null;
    }

    /** The name of the cell at (row, col), such as "B3". */
    public static String cellName(int row, int col) {
        StringBuilder b = new StringBuilder();
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            b.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return b.append(row + 1).toString();
    }
}
