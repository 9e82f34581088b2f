package b.a2.j.action;

import app.model.sheet.SheetModel;

import emo.doors.undo.Change;

/**
 * Undo step for one cell attribute over a block of cells. It is built before the model changes:
 * the constructor saves the current values, undo puts them back and redo restores the values that
 * undo replaced.
 */
public class CellAttributeChange extends Change {

    private final SheetModel sheet;
    private final int startRow;
    private final int startColumn;
    private final int endRow;
    private final int endColumn;
    private final int key;
    private int[][] before;
    private int[][] after;

    /** The block runs from (startRow, startColumn) to (endRow, endColumn), both included. */
    public CellAttributeChange(SheetModel sheet, int startRow, int startColumn, int endRow,
            int endColumn, int key) {
        this.sheet = sheet;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
        this.key = key;
        this.before = read();
    }

    private int[][] read() {
        int rows = Math.max(0, endRow - startRow + 1);
        int columns = Math.max(0, endColumn - startColumn + 1);
        int[][] values = new int[rows][columns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                values[r][c] = sheet.getCellAttribute(startRow + r, startColumn + c, key);
            }
        }
        return values;
    }

    private void write(int[][] values) {
        for (int r = 0; r < values.length; r++) {
            for (int c = 0; c < values[r].length; c++) {
                sheet.setAttribute(startRow + r, startColumn + c, key, values[r][c]);
            }
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        after = read();
        write(before);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (after != null) {
            write(after);
        }
        return true;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public int getKey() {
        return key;
    }
}
