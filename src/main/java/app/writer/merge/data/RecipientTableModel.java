package app.writer.merge.data;

/**
 * Class recipient table model used by the sheet program.
 */
public class RecipientTableModel {
    int rowCount;
    int[] editableColumns;

    public RecipientTableModel() {
    }

    public RecipientTableModel(Object[][] objectss, Object[] objects) {
    }

    public void setEditableColumns(int[] ints) {
        this.editableColumns = ints;
    }

    public int getRowCount() {
        return rowCount;
    }

    public Boolean getValueAt(int n, int n2) {
        return null;
    }
}
