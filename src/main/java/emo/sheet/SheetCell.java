package emo.sheet;

import emo.doors.CellData;

/**
 * The sheet cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetCell extends CellData {
    private short[] attributes;
    private boolean detached;
    private Object nullValue;

    public SheetCell(Object nullValue, int kind) {
        this.nullValue = nullValue;
    }


    public void setAttributes(short[] shorts) {
        this.attributes = shorts;
    }

    /** The cell's attributes as (key, value) pairs of shorts; null when it has none. */
    public short[] getAttributes() {
        return attributes;
    }

    /** Sets attribute key to value, replacing its pair or adding one. */
    public void setAttribute(int key, int value) {
        attributes = app.ss.util.ValueUtil.setAttribute(attributes, key, value);
    }

    public boolean isDetached() {
        return detached;
    }
}
