package emo.sheet;

import emo.doors.CellData;

/**
 * The class type of SheetCell.
 */
public class SheetCell extends CellData {
    private short[] attributes;
    private Object nullValue;

    public SheetCell(Object a0, int a1) {
        this.nullValue = a0;
    }


    public void setAttributes(short[] shorts) {
        this.attributes = shorts;
    }
}
