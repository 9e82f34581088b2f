package b.core.model;

/**
 * A cell handed out by a cell iterator or sheet lookup: its position and its value.
 */
public class CellHolder {

    private final int row;
    private final int column;
    private Object value;

    public CellHolder(int row, int column, Object value) {
        this.row = row;
        this.column = column;
        this.value = value;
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
