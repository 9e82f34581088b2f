package emo.sheet;

import emo.doors.CellRange;

/**
 * The range event of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class RangeEvent {
    private Object[] sheets;
    private Object data;
    private int type;
    private CellRange[] ranges;

    public Object[] getSheets() {
        return sheets;
    }

    public Object getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public CellRange[] getRanges() {
        return ranges;
    }
}
