package app.sheet.dialog.input;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;

/**
 * The Data menu's "Input...": asks for a value and enters it into every cell of the selection
 * (or only the active cell when toSelection is false). The constructor opens it.
 */
public class InputDialog {
    private final Workbook workbook;
    private final boolean toSelection;

    public InputDialog(Frame owner, Workbook workbook, boolean modal, String title, String text, boolean toSelection) {
        this.workbook = workbook;
        this.toSelection = toSelection;
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        Object value = JOptionPane.showInputDialog(owner, null, title, JOptionPane.PLAIN_MESSAGE, null, null, text);
        if (value != null) {
            enter(value.toString());
        }
    }

    /** Enters value into the selected cells (text that reads as a number is entered as one). */
    public void enter(String value) {
        Object content = value;
        try {
            content = Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            // not a number: entered as text
        }
        SheetModel sheet = workbook.getActiveSheet();
        Vector selection = sheet.getSelection();
        if (!toSelection || selection == null || selection.isEmpty()) {
            sheet.setCellValue(sheet.getActiveRow(), sheet.getActiveColumn(), content);
        } else {
            for (int i = 0; i < selection.size(); i++) {
                CellRange range = (CellRange) selection.get(i);
                for (int r = range.getStartRow(); r <= range.getEndRow(); r++) {
                    for (int c = range.getStartColumn(); c <= range.getEndColumn(); c++) {
                        sheet.setCellValue(r, c, content);
                    }
                }
            }
        }
        workbook.recalculate();
        workbook.refresh();
        if (workbook.getRepainter() != null) {
            workbook.getRepainter().repaint();
        }
    }
}
