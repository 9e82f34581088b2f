package emo.sheet;

import emo.doors.CellData;

/**
 * The sheet cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetCell extends CellData {
    private short[] attributes;
    private boolean detached;
    private Object nullValue;

    public SheetCell(Object a0, int a1) {
        this.nullValue = a0;
    }


    public void setAttributes(short[] shorts) {
        this.attributes = shorts;
    }

    public boolean isDetached() {
        return detached;
    }
}
