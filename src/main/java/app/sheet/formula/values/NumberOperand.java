package app.sheet.formula.values;

import app.sheet.formula.token.ExcelNumCell;

/**
 * A number operand of a formula (type 1).
 */
public class NumberOperand extends ExcelNumCell {
    public NumberOperand(double value) {
        this((short) 1, value);
    }

    protected NumberOperand(short type, double value) {
        super(type, value);
    }
}
