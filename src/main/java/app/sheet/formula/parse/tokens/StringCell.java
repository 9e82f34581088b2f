package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * A text literal token of a formula (type 109).
 */
public class StringCell extends CellValue {
    /** The text, without quotes. */
    public Object value;

    public StringCell(short type, String value) {
        super(type, false);
        this.value = value;
    }

    public StringCell(String value) {
        this((short) 109, value);
    }

    @Override
    public String toString() {
        return (String) value;
    }
}
