package app.writer.merge.data;

/**
 * Stand-in for the word processor, which this project does not hold: RecipientTableModel keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class RecipientTableModel {
    int rowCount;
    Object[][] rowData;
    Object[] columnNames;
    int[] editableColumns;

    public RecipientTableModel() {
    }

    public RecipientTableModel(Object[][] rowData, Object[] columnNames) {
        this.rowData = rowData;
        this.columnNames = columnNames;
    }

    public void setEditableColumns(int[] ints) {
        this.editableColumns = ints;
    }

    public int getRowCount() {
        return rowCount;
    }

    public Object getValueAt(int row, int n) {
        return null;
    }
}
