package app.util.cell;

import app.core.sheet.Sheet;
import app.model.sheet.Workbook;

/**
 * Class sheet state used by the sheet program.
 */
public class SheetState {
    static boolean modified;

    public static void setModified(boolean flag) {
        modified = flag;
    }

    /** Whether a filter hides rows of the sheet: its copies then leave out the hidden rows. */
    public static boolean hasHiddenRows(Sheet table) {
        return table instanceof app.model.sheet.SheetModel && ((app.model.sheet.SheetModel) table).isFiltered();
    }

    public static boolean isRowSkipped(Sheet sheet, int n) {
        return false;
    }

    public static void refresh(Sheet sheet, int row1, int col1, int row2, int col2) {
    }

    public static boolean isTracking(Workbook workbook) {
        return false;
    }
}
