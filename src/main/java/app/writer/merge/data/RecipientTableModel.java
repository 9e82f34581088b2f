package app.writer.merge.data;

/**
 * Class recipient table model used by the sheet program.
 */
public class RecipientTableModel {
    int rowCount;
    Object[][] objectss;
    Object[] objects;
    int[] editableColumns;

    public RecipientTableModel() {
    }

    public RecipientTableModel(Object[][] objectss, Object[] objects) {
        this.objectss = objectss;
        this.objects = objects;
    }

    public void setEditableColumns(int[] ints) {
        this.editableColumns = ints;
    }

    public int getRowCount() {
        return rowCount;
    }

    public Object getValueAt(int n, int n2) {
        return null;
    }
}
