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

    public static Change swapOutlineRanges(SheetModel source, SheetModel target) {
        return null;
    }

    public static void setOutlineFromRange(SheetView sheetView, SheetModel grid, CellRange selection) {
    }

    public static boolean hasHiddenRowsInRange(SheetModel sheetModel, CellRange selection) {
        return false;
    }

    public static boolean hasRowOutline(CellData cellData) {
        return false;
    }

    public static void setOutlineCollapsed(SheetView view, SheetModel sheet, boolean below) {
    }

    public static void applyOutlineIntervals(SheetView view, SheetModel sheet, Vector intervals) {
    }

    public static Change buildOutlineRanges(Workbook workbook, int textLength) {
        return null;
    }

    public static void refresh(SheetTable sheetTable) {
    }

    public static void showOutlineLevelRows(SheetView host, Object activeSheet, int tag) {
    }

    public static void showOutlineLevelColumns(SheetView host, Object activeSheet, int tag) {
    }

    public static boolean isRestricted(int sheetKey) {
        return false;
    }
}
