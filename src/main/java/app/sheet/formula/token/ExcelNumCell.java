package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * A number token of a formula (type 1). The number token classes form one chain, so a number
 * token can be read under each of the names the callers use.
 */
public class ExcelNumCell extends CellValue {
    /** The number. */
    public double value;

    public ExcelNumCell(double value) {
        this((short) 1, value);
    }

    protected ExcelNumCell(short type, double value) {
        super(type, false);
        this.value = value;
    }

    public double getNumber() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
