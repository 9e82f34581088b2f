package emo.ss1.iter;

import app.model.sheet.SheetModel;
import b.core.model.CellHolder;

/**
 * Walks the cells of a block of a sheet that hold something, row by row and left to right.
 * {@link #hasNext()} moves to the next such cell, whose position {@link #getRow()} and
 * {@link #getColumn()} then give and which {@link #next()} gives with its position; the callers
 * read the position before or after next(), and some skip a cell without calling next().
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
        if (nextRow > endRow) {
            return false;
        }
        row = nextRow;
        column = nextColumn;
        nextColumn++;
        advance();
        return true;
    }

    /** The cell hasNext moved to, with its position, or null before the first. */
    public CellHolder next() {
        return row < 0 ? null : new CellHolder(row, column, sheet.getCell(row, column));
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
