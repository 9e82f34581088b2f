package app.model.table;

import app.model.sheet.SheetModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The table values of a sheet by cell: a move, paste or clear of cells keeps it in step with the
 * cells that hold the values.
 */
public class TableValueManager {
    private final Map<Long, TableValue> byCell = new HashMap<>();

    private static long key(int row, int col) {
        return ((long) row << 32) | (col & 0xffffffffL);
    }

    /** The table value at the cell, or null. */
    public TableValue getValue(int row, int col) {
        return byCell.get(key(row, col));
    }

    /** Puts the value at the cell, in place of any value there. */
    public void putValue(TableValue value, int row, int col) {
        if (value == null) {
            byCell.remove(key(row, col));
        } else {
            byCell.put(key(row, col), value);
        }
    }

    /** Adds the value of a cell of the sheet. */
    public void addValue(SheetModel sheet, int row, int col, TableValue value) {
        putValue(value, row, col);
    }

    /** Removes the value wherever it is kept. */
    public void removeValue(SheetModel sheet, TableValue value) {
        byCell.values().removeIf(v -> v == value);
    }

    /**
     * Moves the values of rows row1..row2 and columns col1..col2 (inclusive) by the row and column
     * offsets, into the target sheet's manager (this one when it is the same sheet).
     */
    public void moveValues(SheetModel sheet, int row1, int col1, int row2, int col2, int rowOffset, int colOffset, SheetModel target) {
        TableValueManager dst = target == null || target.getValueManager() == null ? this : target.getValueManager();
        Map<Long, TableValue> moved = new HashMap<>();
        for (int r = row1; r <= row2; r++) {
            for (int c = col1; c <= col2; c++) {
                TableValue v = byCell.remove(key(r, c));
                if (v != null) {
                    moved.put(key(r + rowOffset, c + colOffset), v);
                }
            }
        }
        dst.byCell.putAll(moved);
    }
}
