package emo.ss1.iter;

import b.core.model.CellHolder;

/**
 * The class type of CellIterator.
 */
public class CellIterator {
    private boolean next;
    private int row;
    private int column;
    private int col;

    public boolean hasNext() {
        return next;
    }

    public CellHolder next() {
        return null;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getCol() {
        return col;
    }

    public int currentRow() {
        return 0;
    }

    public int currentCol() {
        return 0;
    }
}
