package emo.sheet.layout;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;

/**
 * Checks of a sheet's merged ranges before doors (frozen row and column bands) are set or
 * removed: a band edge must not cut a merged range.
 */
final class RangeChecker {

    private RangeChecker() {
    }

    private static int lastRow(SheetModel sheet, int row) {
        return Math.min(row, Math.max(sheet.getLastRow(), 0));
    }

    private static int lastColumn(SheetModel sheet, int column) {
        return Math.min(column, Math.max(sheet.getLastColumn(), 0));
    }

    /** True when no merged range of row r (columns c1..c2) starts above r. */
    static boolean overlapsStart(SheetModel sheet, int r, int c1, int c2) {
        for (int c = c1; c <= lastColumn(sheet, c2); c++) {
            CellRange m = RangeOps.findMergeAt(sheet, r, c);
            if (m != null && m.getStartRow() < r) {
                return false;
            }
        }
        return true;
    }

    /** True when no merged range of column c (rows r1..r2) starts left of c. */
    static boolean hasFilterCell(SheetModel sheet, int r1, int c, int r2) {
        for (int r = r1; r <= lastRow(sheet, r2); r++) {
            CellRange m = RangeOps.findMergeAt(sheet, r, c);
            if (m != null && m.getStartColumn() < c) {
                return false;
            }
        }
        return true;
    }

    static boolean hasFreeCellsForBlock(SheetModel sheet, int r, int c1, int c2) {
        return overlapsStart(sheet, r, c1, c2);
    }

    static boolean hasFreeRowForBlock(SheetModel sheet, int r1, int c, int r2) {
        return hasFilterCell(sheet, r1, c, r2);
    }

    /** True when the range holds no cells. */
    static boolean canPlace(SheetModel sheet, int r1, int c1, int r2, int c2) {
        return RangeOps.isRangeFree(sheet, r1, c1, r2, c2);
    }

    /** True when every merged range met in the range lies wholly inside it. */
    static boolean canRemoveRange(SheetModel sheet, int r1, int c1, int r2, int c2) {
        for (int r = r1; r <= lastRow(sheet, r2); r++) {
            for (int c = c1; c <= lastColumn(sheet, c2); c++) {
                CellRange m = RangeOps.findMergeAt(sheet, r, c);
                if (m != null && (m.getStartRow() < r1 || m.getStartColumn() < c1 || m.getEndRow() > r2 || m.getEndColumn() > c2)) {
                    return false;
                }
            }
        }
        return true;
    }
}
