package app.sheet.input.border;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * The display settings of a sheet (View menu 81): whether it shows its gridlines and its row and
 * column headers.
 */
public class SheetDisplayDialog {
    private final int index;
    private final Workbook book;

    public SheetDisplayDialog(Workbook book, int index) {
        this.book = book;
        this.index = index;
    }

    /** Shows the settings of the sheet and applies them on OK. */
    public void showDialog(Object owner, boolean modal) {
        SheetModel sheet = book.getSheetAt(index);
        if (sheet == null || java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        JCheckBox grid = new JCheckBox("Gridlines", !sheet.isGridlinesHidden());
        JCheckBox headers = new JCheckBox("Row and column headers", !sheet.isHeadersHidden());
        if (JOptionPane.showConfirmDialog(owner instanceof Component ? (Component) owner : null,
                new Object[] {grid, headers}, null, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            apply(grid.isSelected(), headers.isSelected());
        }
    }

    /** Sets what the sheet shows and repaints its view. */
    public void apply(boolean showGrid, boolean showHeaders) {
        SheetModel sheet = book.getSheetAt(index);
        sheet.setGridlinesHidden(!showGrid);
        sheet.setHeadersHidden(!showHeaders);
        book.refresh();
        if (book.getRepainter() != null) {
            // a cell being typed into keeps its editor over it, the headers shown or not
            book.getRepainter().refreshEditor();
            book.getRepainter().repaint();
        }
    }
}
