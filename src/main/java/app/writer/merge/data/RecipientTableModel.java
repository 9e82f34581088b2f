/*
 * Serves a fixed two-dimensional array of cell values to a Swing table, with column titles from a
 * separate array and editability set by a list of column indexes. Null arrays become empty ones so
 * the counts still work. setValueAt writes into the array and fires a cell update so the table
 * repaints.
 */
package app.writer.merge.data;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of the mail-merge recipient list: one row per record, the columns named; only the
 * editable columns (the check flag) can be changed.
 */
public class RecipientTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    Object[][] rowData;
    Object[] columnNames;
    int[] editableColumns = new int[0];

    public RecipientTableModel() {
        this(null, null);
    }

    public RecipientTableModel(Object[][] rowData, Object[] columnNames) {
        this.rowData = rowData == null ? new Object[0][] : rowData;
        this.columnNames = columnNames == null ? new Object[0] : columnNames;
    }

    public void setEditableColumns(int[] ints) {
        this.editableColumns = ints == null ? new int[0] : ints;
    }

    @Override
    public int getRowCount() {
        return rowData.length;
    }

    @Override
    public int getColumnCount() {
        // The count is the wider of the first row and the names. For example, rows of 3 values
        // with 2 names give 3 columns, and the third is titled with an empty string.
        return rowData.length > 0 ? Math.max(rowData[0].length, columnNames.length) : columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return column < columnNames.length && columnNames[column] != null ? columnNames[column].toString() : "";
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return rowData.length > 0 && column < rowData[0].length && rowData[0][column] != null
                ? rowData[0][column].getClass() : Object.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        for (int c : editableColumns) {
            if (c == column) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getValueAt(int row, int n) {
        // A row shorter than the column count yields null for its missing cells instead of
        // failing.
        return n < rowData[row].length ? rowData[row][n] : null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        rowData[row][column] = value;
        fireTableCellUpdated(row, column);
    }
}
