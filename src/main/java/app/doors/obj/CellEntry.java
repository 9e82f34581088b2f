package app.doors.obj;

/**
 * A changing cell of a scenario: its row and column and the value the scenario gives it.
 */
public class CellEntry {

    private final int row;
    private final int col;
    private final Object value;

    public CellEntry(int row, int col, Object value) {
        this.row = row;
        this.col = col;
        this.value = value;
    }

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
