package app.sheet.grid.overlay;

import java.awt.Frame;

import javax.swing.JOptionPane;

import app.input.SheetView;
import app.overlay.AutoFillHandler;
import app.shape.SheetTableView;

/**
 * The sort dialog of the Data menu ("Sort by List..."): asks for the order and sorts the selection,
 * or the given table, by the active column through the sort engine (AutoFillHandler).
 */
public class AutoFillDialog {
    private final SheetView view;
    private final SheetTableView table;

    public AutoFillDialog(Frame owner, SheetView view, SheetTableView table) {
        this.view = view;
        this.table = table;
        if (view == null || java.awt.GraphicsEnvironment.isHeadless()) {
            return;
        }
        Object[] orders = {"A-Z", "Z-A"};
        int choice = JOptionPane.showOptionDialog(owner, null, null, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, orders, orders[0]);
        if (choice >= 0) {
            sort(choice == 1);
        }
    }

    /** Sorts by the active column, descending when reverse is set. */
    public void sort(boolean reverse) {
        if (table != null) {
            AutoFillHandler.setTable(table);
        }
        try {
            AutoFillHandler.fillWithReverse(view, reverse);
        } finally {
            if (table != null) {
                AutoFillHandler.setTable(null);
            }
        }
    }
}
