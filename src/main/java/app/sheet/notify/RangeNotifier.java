package app.sheet.notify;

import app.model.sheet.SheetModel;

/**
 * Tells the sheet which cells a paste changed.
 */
public class RangeNotifier {

    private RangeNotifier() {
    }

    /** Marks rows row..row+rows-1 and columns column..column+columns-1 of the sheet as changed. */
    public static void notifyRange(int row, int column, int rows, int columns, SheetModel sheet) {
        if (sheet != null && rows > 0 && columns > 0) {
            sheet.markChanged(column, row, column + columns - 1, row + rows - 1, 2L);
        }
    }
}
