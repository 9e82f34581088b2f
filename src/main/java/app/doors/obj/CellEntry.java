package app.doors.obj;

/**
 * Cell entry.
 */
public class CellEntry {

    private int row;
    private int col;
    private Object value;

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public Object getValue() {
        return value;
    }
}
