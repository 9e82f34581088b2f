package app.sheet.dialog.validation;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.system.AppContext;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * The data-validation command (Tools, Validation): show() opens the validity dialog. Also the
 * pick list of the active cell: the distinct values of the cells above it in its column (up to
 * the first empty one); the value picked is put into the cell.
 */
public class ValidationPopup {

    private final Frame frame;
    private final SheetModel sheet;

    public ValidationPopup(Frame frame, Object sheetPanel, boolean modal) {
        this.frame = frame;
        AppContext context = AppContext.getContext(frame);
        SheetView view = context == null ? null : context.getActiveView();
        this.sheet = view == null ? null : view.getActiveSheet();
    }

    /** The values offered for the active cell, nearest first. */
    public List<String> getChoices() {
        Set<String> values = new LinkedHashSet<String>();
        if (sheet != null) {
            int col = sheet.getActiveColumn();
            for (int row = sheet.getActiveRow() - 1; row >= 0; row--) {
                Object v = sheet.getCellValue(row, col);
                if (v == null || String.valueOf(v).isEmpty()) {
                    break;
                }
                values.add(String.valueOf(v));
            }
        }
        return new ArrayList<String>(values);
    }

    /**
     * Opens the data-validation dialog (settings, input message, error alert) on the selection of
     * the active sheet, through CellRangeHelper.showFormatDialog.
     */
    public void show() {
        AppContext context = AppContext.getContext(frame);
        SheetView view = context == null ? null : context.getActiveView();
        if (view != null && view.getSheet() != null) {
            new app.overlay.CellRangeHelper(frame).showFormatDialog(view);
        }
    }

    /** Shows the list; the value picked goes into the active cell. */
    public void showChoices() {
        List<String> choices = getChoices();
        if (choices.isEmpty()) {
            return;
        }
        Object picked = JOptionPane.showInputDialog(frame, "Pick a value:", "Pick From List",
                JOptionPane.PLAIN_MESSAGE, null, choices.toArray(), choices.get(0));
        if (picked != null) {
            sheet.setCellValue(sheet.getActiveRow(), sheet.getActiveColumn(), String.valueOf(picked));
        }
    }
}
