package app.sheet.formula.core.value;

import app.sheet.formula.values.NumberLiteral;

/**
 * A number value of a formula token.
 */
public class NumberValue extends NumberLiteral {
    public NumberValue(double value) {
        this((short) 0, value);
    }

    protected NumberValue(short type, double value) {
        super(type, value);
    }
}
