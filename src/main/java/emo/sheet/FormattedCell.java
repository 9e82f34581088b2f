package emo.sheet;

import emo.doors.CellData;

/**
 * The formatted cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FormattedCell extends CellData {
    private Object obj;
    private int format;
    public FormattedCell(Object a0, int a1) {
        super(a0, a1);
        this.obj = a0;
        this.format = a1;
    }
}
