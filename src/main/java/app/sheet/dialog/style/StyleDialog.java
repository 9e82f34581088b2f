package app.sheet.dialog.style;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import app.model.sheet.Workbook;
import app.shape.SheetTableView;

/**
 * The table style dialog: header row, total row and banded style of a table (list). The
 * constructor opens it; without a table (Table Style on cells that have none) a table is made over
 * the selected range, with a header row and the default style.
 */
public class StyleDialog {
    private final Workbook workbook;
    private final SheetTableView table;

    public StyleDialog(Workbook workbook, SheetTableView table) {
        this.workbook = workbook;
        if (table == null && workbook != null && workbook.getActiveSheet() != null
                && workbook.getActiveSheet().getSelection() != null && !workbook.getActiveSheet().getSelection().isEmpty()) {
            new SheetTableView(workbook.getActiveSheet(),
                    (emo.doors.CellRange) workbook.getActiveSheet().getSelection().elementAt(0), true, 4);
        }
        this.table = table;
        if (table == null || java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        JCheckBox header = new JCheckBox("Header Row", table.hasHeaderRow());
        JCheckBox total = new JCheckBox("Total Row", table.hasTotalRow());
        JCheckBox banded = new JCheckBox("Banded Rows", table.isStyleEnabled());
        if (JOptionPane.showConfirmDialog(workbook.getAppContext().getFrame(), new Object[] {header, total, banded}, null,
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            apply(header.isSelected(), total.isSelected(), banded.isSelected());
        }
    }

    /** Sets the parts of the table that differ from what is asked. */
    public void apply(boolean header, boolean total, boolean banded) {
        if (table.hasHeaderRow() != header) {
            table.setHeaderRow(header);
        }
        if (table.hasTotalRow() != total) {
            table.toggleTotalRow(total);
        }
        if (table.isStyleEnabled() != banded) {
            table.changeTableStyle(banded);
        }
    }
}
