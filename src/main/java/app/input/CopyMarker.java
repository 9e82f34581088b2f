package app.input;

import app.model.sheet.SheetModel;

/**
 * The copy mark of a workbook: the range that was cut or copied last (shown with a moving
 * border), until it is cleared.
 */
public class CopyMarker {
    private SheetModel sheet;
    private int startRow = -1;
    private int startColumn = -1;
    private int endRow = -1;
    private int endColumn = -1;

    /** Marks a range of a sheet as the one copied. */
    public void mark(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        this.sheet = sheet;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
    }

    public void clear() {
        sheet = null;
        startRow = startColumn = endRow = endColumn = -1;
    }

    public boolean isMarked() {
        return sheet != null;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    /** The range marked: {start row, start column, end row, end column}. */
    public int[] getRange() {
        return new int[] {startRow, startColumn, endRow, endColumn};
    }
}
