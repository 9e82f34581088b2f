/*
 * Lets the user toggle the active sheet's gridlines: open shows one checkbox in an OK/Cancel
 * dialog and, on OK, hands its state to apply.
 */
package app.sheet.dialog.options;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import app.model.book.BookModel;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * The Data menu's "Sheet Options...": whether the active sheet shows its gridlines.
 */
public class SheetOptionsDialog {

    public static void open(Frame owner, boolean modal, BookModel book) {
        Workbook workbook = book == null ? null : book.getWorkbook();
        // Nothing opens without a workbook or on a headless display, where JOptionPane cannot be
        // shown.
        if (workbook == null || java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        SheetModel sheet = workbook.getActiveSheet();
        JCheckBox gridlines = new JCheckBox("Show Gridlines", !sheet.isGridlinesHidden());
        if (JOptionPane.showConfirmDialog(owner, gridlines, null, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            apply(workbook, gridlines.isSelected());
        }
    }

    /** Shows or hides the gridlines of the active sheet. */
    public static void apply(Workbook workbook, boolean showGridlines) {
        // The sheet stores a hidden flag, so the value is inverted: a ticked box stores false.
        workbook.getActiveSheet().setGridlinesHidden(!showGridlines);
        workbook.refresh();
    }
}
