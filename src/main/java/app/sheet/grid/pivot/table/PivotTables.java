package app.sheet.grid.pivot.table;

import app.core.model.PivotItem;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.sheet.pivot.layout.SheetHitUtil;
import emo.doors.CellRange;

/**
 * The pivot-table commands of the Data menu, by sheet row and column. Each one finds the pivot
 * table (a CellStyleFactory) through SheetHitUtil, which takes column before row, and does its
 * work there.
 */
public class PivotTables {

    /** The pivot table covering the cell, or null. */
    public static PivotItem find(SheetModel sheet, int row, int col) {
        return SheetHitUtil.findObjectAt(sheet, col, row);
    }

    /** The sheet cells the table covers. */
    public static CellRange getRange(PivotItem table) {
        return SheetHitUtil.getObjectBounds(table);
    }

    /** Groups the items at the active cell; all is passed on as SheetHitUtil's useAll. */
    public static void setDetailVisible(SheetModel sheet, boolean all) {
        SheetHitUtil.showPivotDialog(sheet, all);
    }

    /** Expands (show true) or collapses the header item at the cell. */
    public static void showDetail(SheetModel sheet, int row, int col, boolean show) {
        SheetHitUtil.handleClick(sheet, col, row, show);
    }

    /** Ungroups the items at the sheet's active cell. */
    public static void ungroup(PivotItem table, SheetModel sheet) {
        SheetHitUtil.beginMove(table, sheet);
    }

    /** Refreshes the table covering the cell, if any. */
    public static void refresh(SheetModel sheet, int row, int col) {
        PivotItem table = find(sheet, row, col);
        if (table != null) {
            table.refresh();
        }
    }

    /** Moves the item at the cell: mode 0 first, 1 up, 2 down, 3 last. */
    public static void applyMode(SheetModel sheet, int row, int col, int mode) {
        SheetHitUtil.handleArrowMove(sheet, col, row, mode);
    }

    /** The hit code of a sheet cell (0 outside any table). */
    public static long getCellCode(SheetModel sheet, int row, int col) {
        return SheetHitUtil.getHitCode(sheet, col, row);
    }

    /** The hit code of a cell given relative to the table's anchor. */
    public static long getRelativeCellCode(PivotItem table, int row, int col) {
        return SheetHitUtil.hitCodeAt(table, col, row);
    }

    /** The area/kind code of a sheet cell in the table (area in the low four bits). */
    public static int getCellInfo(PivotItem table, int row, int col, int flags) {
        return SheetHitUtil.hitTestCell(table, col, row, flags);
    }

    /** The area of a hit code: 1 page, 2 column, 3 row, 4 and up data. */
    public static int getArea(long code) {
        return SheetHitUtil.getHitType(code);
    }

    /** The kind of cell within its area. */
    public static int getType(long code) {
        return SheetHitUtil.getHitSubtype(code);
    }

    /** The field index of a hit code, or -1. */
    public static int getIndex(long code) {
        return SheetHitUtil.getHitIndex(code);
    }

    /** Shows or hides the field list of the table in the view. */
    public static void setFieldListVisible(SheetView view, PivotItem table, boolean visible) {
        SheetHitUtil.setPivotVisible(view, table, visible);
    }
}
