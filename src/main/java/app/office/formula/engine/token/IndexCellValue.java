package app.office.formula.engine.token;

import emo.doors.value.CellValue;

/**
 * A reference token of a pivot formula (token type 2): reference holds the cache index of the
 * field in its high 32 bits and the item index in its low 32 bits, e.g. (3L << 32) | 5.
 */
public class IndexCellValue extends CellValue {
    public long reference;

    public IndexCellValue(long reference) {
        super((short) 2, false);
        this.reference = reference;
    }
}
