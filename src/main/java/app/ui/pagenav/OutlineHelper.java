package app.ui.pagenav;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellData;
import emo.doors.CellRange;
import java.util.Vector;

/**
 * Class outline helper used by the sheet program.
 */
public class OutlineHelper {
    public static PageStateModel topOutline;

    public static Object swapOutlineRanges(SheetModel sheetModel, SheetModel sheetModel2) {
        return null;
    }

    public static void setOutlineFromRange(SheetView sheetView, SheetModel sheetModel, CellRange cellRange) {
    }

    public static boolean hasHiddenRowsInRange(SheetModel sheetModel, CellRange cellRange) {
        return false;
    }

    public static boolean hasRowOutline(CellData cellData) {
        return false;
    }

    public static void setOutlineCollapsed(SheetView sheetView, SheetModel sheetModel, boolean flag) {
    }

    public static void applyOutlineIntervals(SheetView sheetView, SheetModel sheetModel, Vector vector) {
    }

    public static Object buildOutlineRanges(Workbook workbook, int n) {
        return null;
    }
}
