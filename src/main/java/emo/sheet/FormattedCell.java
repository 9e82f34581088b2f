package emo.sheet;

import emo.doors.CellData;

/**
 * The formatted cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FormattedCell extends CellData {
    private Object obj;
    private int format;
    public FormattedCell(Object value, int format) {
        super(value, format);
        this.obj = value;
        this.format = format;
    }
}
