package b.core.model;

/**
 * A cell handed out by a cell iterator or sheet lookup: its position and its value.
 */
public class CellHolder extends emo.doors.CellData {

    private final int row;
    private final int column;
    private Object value;

    /** A holder of a cell at (row, column); a stored cell (CellData) gives its value and style. */
    public CellHolder(int row, int column, Object value) {
        super(value instanceof emo.doors.CellData ? ((emo.doors.CellData) value).getValue() : value,
                value instanceof emo.doors.CellData ? ((emo.doors.CellData) value).getStyleIndex() : -1);
        this.row = row;
        this.column = column;
        this.value = value instanceof emo.doors.CellData ? ((emo.doors.CellData) value).getValue() : value;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
