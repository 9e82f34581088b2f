package b.core.model;

/**
 * A cell handed out by a cell iterator or sheet lookup: its position and its value.
 */
public class CellHolder extends emo.doors.CellData implements emo.doors.DoorCell {

    private final int row;
    private final int column;
    private Object value;
    /** The stored cell; its attributes (a comment's number in 32709, an object's in 32716) are the holder's. */
    private final emo.doors.CellData cell;

    /** A holder of a cell at (row, column); a stored cell (CellData) gives its value and style. */
    public CellHolder(int row, int column, Object value) {
        super(value instanceof emo.doors.CellData ? ((emo.doors.CellData) value).getValue() : value,
                value instanceof emo.doors.CellData ? ((emo.doors.CellData) value).getStyleIndex() : -1);
        this.row = row;
        this.column = column;
        this.value = value instanceof emo.doors.CellData ? ((emo.doors.CellData) value).getValue() : value;
        this.cell = value instanceof emo.doors.CellData ? (emo.doors.CellData) value : null;
    }

    public int getAttribute(int key) {
        return cell != null ? cell.getAttribute(key) : super.getAttribute(key);
    }

    public void setIndexes(emo.doors.AttrLibrary library, int attrIndex, int formatIndex, int extra) {
        if (cell instanceof emo.doors.DoorCell) {
            ((emo.doors.DoorCell) cell).setIndexes(library, attrIndex, formatIndex, extra);
        }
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
