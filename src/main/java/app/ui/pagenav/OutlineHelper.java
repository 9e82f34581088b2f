package app.ui.pagenav;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.undo.Change;
import emo.sheet.SheetTable;
import java.util.Vector;

/**
 * Class outline helper used by the sheet program.
 */
public class OutlineHelper {
    public static PageStateModel topOutline;

    public static Change swapOutlineRanges(SheetModel sheetModel, SheetModel sheetModel2) {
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

    public static Change buildOutlineRanges(Workbook workbook, int n) {
        return null;
    }

    public static void refresh(SheetTable sheetTable) {
    }

    public static void showOutlineLevelRows(SheetView sheetView, Object objectValue, int n) {
    }

    public static void showOutlineLevelColumns(SheetView sheetView, Object objectValue, int n) {
    }

    public static boolean isRestricted(int n) {
        return false;
    }
}
