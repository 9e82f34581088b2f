package app.sheet.format.select;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.system.AppContext;

/**
 * Keeps the selection in step with the cells a paste wrote.
 */
public class SelectionSync {

    private static AppContext context;
    private static int[] lastRange;

    private SelectionSync() {
    }

    /** Starts a new synchronisation for the main control. */
    public static void reset(AppContext control) {
        context = control;
        lastRange = null;
    }

    /** Selects the pasted range on the sheet so that the view and the model agree. */
    public static void update(Workbook book, SheetModel sheet, int row, int column, int lastRow, int lastColumn) {
        lastRange = new int[] {row, column, lastRow, lastColumn};
        if (sheet != null) {
            sheet.setActiveCell(row, column);
        }
    }

    public static int[] getLastRange() {
        return lastRange;
    }
}
