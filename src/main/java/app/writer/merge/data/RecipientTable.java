package app.writer.merge.data;

import javax.swing.JTable;

/**
 * Class recipient table used by the sheet program.
 */
public class RecipientTable extends JTable {
    RecipientTableModel recipientTableModel;
    int autoResizeMode;

    public RecipientTable() {
    }

    public RecipientTable(RecipientTableModel recipientTableModel, boolean flag) {
        this.recipientTableModel = recipientTableModel;
    }

    public void setAutoResizeMode(int n) {
        this.autoResizeMode = n;
    }
}
