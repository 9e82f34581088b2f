package app.chart.dialog.common;

import app.model.sheet.Workbook;

import java.awt.Frame;
import javax.swing.JOptionPane;

/**
 * Shows small dialogs of the sheet commands.
 */
public class DialogHelper {

    /** Shows the name of the workbook's active sheet for the user to see or confirm. */
    public static void show(Frame owner, Workbook book, Object message) {
        Object text = message != null ? message : book == null ? null : book.getActiveSheet().getName();
        JOptionPane.showMessageDialog(owner, text);
    }
}
