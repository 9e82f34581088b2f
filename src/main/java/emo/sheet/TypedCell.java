package emo.sheet;

/**
 * The typed cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class TypedCell {
    private Object value;
    private int type;
    public TypedCell(Object a0, int a1) {
        this.value = a0;
        this.type = a1;
    }
}
