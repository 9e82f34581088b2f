package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * A structured table reference token of a formula (type 2).
 */
public class TableRefCell extends CellValue {
    /** Table index in the high 32 bits, column index in the low 32 bits (-1 for the whole table). */
    public long reference;

    public TableRefCell(long reference) {
        this((short) 2, reference);
    }

    protected TableRefCell(short type, long reference) {
        super(type, false);
        this.reference = reference;
    }

    public int getTableIndex() {
        return (int) (reference >> 32);
    }

    public int getColumnIndex() {
        return (int) reference;
    }
}
