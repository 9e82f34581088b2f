package app.print.layout;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;

/**
 * The bounds of what a sheet holds, for the print layout: its first and last used cells and the
 * end of the merged block at a cell. Cells are given as {row, column}.
 */
public final class SheetBounds {

    private SheetBounds() {
    }

    /** The last used cell (merged blocks included), or null for an empty sheet. */
    public static int[] getLastCell(SheetModel sheet) {
        int[] used = TableRangeUtil.getUsedRange(sheet);
        if (used == null || used[0] < 0 || used[1] < 0) {
            return null;
        }
        return new int[] {used[0], used[1]};
    }

    /** The top row and left column that hold a cell, or null for an empty sheet. */
    public static int[] getOriginCell(SheetModel sheet) {
        int[] last = getLastCell(sheet);
        if (last == null) {
            return null;
        }
        int firstRow = -1;
        int firstCol = Integer.MAX_VALUE;
        for (int row = sheet.nextRow(0); row >= 0 && row <= last[0]; row = sheet.nextRow(row + 1)) {
            if (firstRow < 0) {
                firstRow = row;
            }
            for (int col = 0; col < firstCol && col <= last[1]; col++) {
                if (sheet.getCell(row, col) != null) {
                    firstCol = col;
                    break;
                }
            }
        }
        if (firstRow < 0 || firstCol == Integer.MAX_VALUE) {
            return new int[] {0, 0};
        }
        return new int[] {firstRow, firstCol};
    }

    /** The last row and column of the merged block at row, col (the cell itself when unmerged). */
    public static int[] getSpanAt(SheetModel sheet, int row, int col) {
        CellRange merged = sheet.getMergedRange(row, col);
        if (merged == null) {
            return new int[] {row, col};
        }
        return new int[] {merged.getEndRow(), merged.getEndColumn()};
    }
}
