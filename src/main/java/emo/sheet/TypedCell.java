package emo.sheet;

import emo.doors.CellData;

/**
 * The typed cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class TypedCell extends CellData implements b.core.sheet.CellData {
    private Object value;
    private int type;
    public TypedCell(Object value, int type) {
        super(value, type);
        this.value = value;
        this.type = type;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /** The style the cell was made with (its type). */
    @Override
    public int getStyleIndex() {
        return type;
    }

    /** The type the cell was made with. */
    @Override
    public int getType() {
        return type;
    }
}
