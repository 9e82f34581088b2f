package app.sheet.draw.merge;

import app.core.sheet.Sheet;
import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Merging and unmerging ranges of cells of a sheet.
 */
public final class MergeOps {

    private MergeOps() {
    }

    /** Merges the cells from row1, col1 to row2, col2 of sheet; mode is passed on to the sheet. */
    public static void mergeRange(SheetModel sheet, int row1, int col1, int row2, int col2, int mode) {
        sheet.mergeCells(Math.min(row1, row2), Math.min(col1, col2), Math.abs(row2 - row1) + 1, Math.abs(col2 - col1) + 1, mode,
                false);
    }

    /**
     * Unmerges the merged ranges within rows rows and cols columns from row, col of sheet and
     * returns the undoable change, or null when sheet is not a sheet model.
     */
    public static Change unmergeCommand(Object book, Sheet sheet, int row, int col, Object rows, Object cols) {
        if (!(sheet instanceof SheetModel)) {
            return null;
        }
        int endRow = row + ((Number) rows).intValue() - 1;
        int endCol = col + ((Number) cols).intValue() - 1;
        return ((SheetModel) sheet).unmergeCells(row, col, endRow, endCol, true);
    }
}
