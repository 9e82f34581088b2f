package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * A token that carries layout or control data only; it is not written as formula text.
 */
public class AttributeCell extends CellValue {
    public AttributeCell(short type) {
        super(type, false);
    }
}
