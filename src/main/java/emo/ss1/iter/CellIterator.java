package emo.ss1.iter;

import app.model.sheet.SheetModel;
import b.core.model.CellHolder;

/**
 * Walks the cells of a block of a sheet that hold something, row by row and left to right.
 * {@link #next()} gives the cell with its position; {@link #getRow()} and {@link #getColumn()}
 * give the position of the cell last returned.
 */
public class CellIterator implements java.util.Iterator<CellHolder> {
    private final SheetModel sheet;
    private final int startColumn;
    private final int endRow;
    private final int endColumn;
    private int nextRow;
    private int nextColumn;
    private int row = -1;
    private int column = -1;

    /** Iterates the used part of the whole sheet. */
    public CellIterator(SheetModel sheet) {
        this(sheet, 0, 0, sheet.getRowCount() - 1, sheet.getColumnCount() - 1);
    }

    public CellIterator(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        this.sheet = sheet;
        this.startColumn = Math.max(0, startColumn);
        this.endRow = endRow;
        this.endColumn = endColumn;
        this.nextRow = Math.max(0, startRow);
        this.nextColumn = this.startColumn;
        advance();
    }

    /** Moves (nextRow, nextColumn) to the next cell that holds something, or past the end. */
    private void advance() {
        while (nextRow <= endRow) {
            while (nextColumn <= endColumn) {
                if (sheet.getCell(nextRow, nextColumn) != null) {
                    return;
                }
                nextColumn++;
            }
            nextRow++;
            nextColumn = startColumn;
        }
    }

    public boolean hasNext() {
        return nextRow <= endRow;
    }

    /** The next cell with its position, or null at the end. */
    public CellHolder next() {
        if (!hasNext()) {
            return null;
        }
        row = nextRow;
        column = nextColumn;
        CellHolder holder = new CellHolder(row, column, sheet.getCell(row, column));
        nextColumn++;
        advance();
        return holder;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getCol() {
        return column;
    }

    public int currentRow() {
        return row;
    }

    public int currentCol() {
        return column;
    }
}
