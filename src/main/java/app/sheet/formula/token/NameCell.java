package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * A defined-name token of a formula (type 107).
 */
public class NameCell extends CellValue {
    /** Index of the defined name in the workbook; the low 16 bits select it. */
    public int index;

    public NameCell(int index) {
        this((short) 107, index);
    }

    protected NameCell(short type, int index) {
        super(type, false);
        this.index = index;
    }

    @Override
    public NameCell clone() {
        return (NameCell) super.clone();
    }
}
