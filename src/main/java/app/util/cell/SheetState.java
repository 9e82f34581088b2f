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

    public static boolean hasHiddenRows(Sheet sheet) {
        return false;
    }

    public static boolean isRowSkipped(Sheet sheet, int n) {
        return false;
    }

    public static void refresh(Sheet sheet, int n, int n2, int n3, int n4) {
    }

    public static boolean isTracking(Workbook workbook) {
        return false;
    }
}
