package base.view.edit.size;

import app.model.sheet.SheetModel;

import emo.doors.undo.Change;

/**
 * Undo step for the heights of a block of rows. It is built before the heights change: it saves
 * the current heights, undo puts them back and redo restores the heights undo replaced. Rows past
 * the sheet's last used row share one saved height.
 */
public class RangeSizeChange extends Change {

    private final SheetModel sheet;
    private final int startRow;
    private final int endRow;
    private final byte kind;
    private int[] before;
    private int restBefore;
    private int[] after;
    private int restAfter;

    /** kind tells what sized the rows, e.g. 4 for a fitted height. */
    public RangeSizeChange(SheetModel sheet, int startRow, int endRow, byte kind) {
        this.sheet = sheet;
        this.startRow = startRow;
        this.endRow = Math.max(startRow, endRow);
        this.kind = kind;
        this.before = readHeights();
        this.restBefore = readRest();
    }

    public byte getKind() {
        return kind;
    }

    /** Rows from startRow up to the row after the last used one are saved one by one. */
    private int explicitEnd() {
        return Math.min(endRow, Math.max(startRow, sheet.getLastRow() + 1));
    }

    private int[] readHeights() {
        int end = explicitEnd();
        int[] heights = new int[end - startRow + 1];
        for (int r = startRow; r <= end; r++) {
            heights[r - startRow] = sheet.getRowHeight(r);
        }
        return heights;
    }

    private int readRest() {
        int end = explicitEnd();
        return end < endRow ? sheet.getRowHeight(end + 1) : 0;
    }

    private void writeHeights(int[] heights, int rest) {
        for (int i = 0; i < heights.length; i++) {
            sheet.setRowHeight(startRow + i, heights[i], false);
        }
        for (int r = startRow + heights.length; r <= endRow; r++) {
            sheet.setRowHeight(r, rest, false);
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        after = readHeights();
        restAfter = readRest();
        writeHeights(before, restBefore);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (after != null) {
            writeHeights(after, restAfter);
        }
        return true;
    }
}
