package app.sheet.formula.values;

import emo.doors.value.CellValue;

/**
 * An array constant or array result of a formula (type 16), such as {1,2;3,4}; elements are kept
 * in row order.
 */
public class MatrixCell extends CellValue {
    /** Number of rows; rowCount and x hold the same number. */
    public int rows;
    public int rowCount;
    public int x;
    /** Number of columns; columnCount and y hold the same number. */
    public short columns;
    public short columnCount;
    public short y;
    /** What the array was resolved from during evaluation, if anything. */
    public Object reference;
    public Object sheetRef;
    public Object areaRef;
    private final Object[] cells;

    public MatrixCell(int rows, int cols) {
        super((short) 16, false);
        this.rows = rows;
        this.rowCount = rows;
        this.x = rows;
        this.columns = (short) cols;
        this.columnCount = (short) cols;
        this.y = (short) cols;
        this.cells = new Object[Math.max(0, rows) * Math.max(0, cols)];
    }

    private int indexOf(int row, int col) {
        if (row < 0 || row >= rows || col < 0 || col >= (columns & 0xFFFF)) {
            throw new IndexOutOfBoundsException(row + "," + col);
        }
        return row * (columns & 0xFFFF) + col;
    }

    /** The element at row, col: a Number, Boolean, String, error value or null. */
    public Object get(int row, int col) {
        return cells[indexOf(row, col)];
    }

    public Object getValue(int row, int col) {
        return get(row, col);
    }

    public void set(int row, int col, Object value) {
        cells[indexOf(row, col)] = value;
    }

    public void setValue(int row, int col, Object value) {
        set(row, col, value);
    }
}
