package app.writer.merge.data;

import javax.swing.JTable;

/**
 * The table of the mail-merge recipient list (over a {@link RecipientTableModel}).
 */
public class RecipientTable extends JTable {
    private static final long serialVersionUID = 1L;

    RecipientTableModel recipientModel;

    public RecipientTable() {
    }

    public RecipientTable(RecipientTableModel recipientModel, boolean flag) {
        super(recipientModel);
        this.recipientModel = recipientModel;
    }
}
