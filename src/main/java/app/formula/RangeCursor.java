/*
 * Walks a grid of rowCount by colCount cells row by row. allocate asks the owning context for a
 * matrix of the current size, so the sizes must be set first. reset clears all state so the cursor
 * can be reused.
 */
package app.formula;

import app.sheet.formula.values.MatrixCell;

import java.util.ArrayList;

class RangeCursor {
    MatrixCell matrix;

    ArrayList cells;
    int rowCount, colCount;
	int row, col;
    boolean finished;
    final CallContext owner;

    RangeCursor(CallContext context) {
        owner = context;
        cells = new ArrayList(30);
    }

    void allocate() {
        matrix = owner.newMatrix(rowCount, colCount);
    }

    void reset() {
        rowCount = 0;
        colCount = 0;
        row = 0;
        col = 0;
        cells.clear();

        matrix = null;
        finished = false;
    }

    /**
     * Moves one column and wraps to the next row. Example: in a 2x2 grid, row 1 col 1 wraps to row
     * 2, which returns false.
     */
    boolean advance() {
        if (++col >= colCount) {
            col = 0;
            row++;
        }
        if (row < rowCount) {
            return true;
        } else {
            return false;
        }

    }
}
