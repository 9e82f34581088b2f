package app.writer.merge.data;

import javax.swing.JTable;

/**
 * Stand-in for the word processor, which this project does not hold: RecipientTable keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class RecipientTable extends JTable {
    RecipientTableModel recipientModel;
    int autoResizeMode;

    public RecipientTable() {
    }

    public RecipientTable(RecipientTableModel recipientModel, boolean flag) {
        this.recipientModel = recipientModel;
    }

    public void setAutoResizeMode(int n) {
        this.autoResizeMode = n;
    }
}
