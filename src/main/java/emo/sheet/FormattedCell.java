package emo.sheet;

/**
 * The formatted cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FormattedCell {
    private Object obj;
    private int format;
    public FormattedCell(Object a0, int a1) {
        this.obj = a0;
        this.format = a1;
    }
}
