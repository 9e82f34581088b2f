package app.sheet.formula.parse.tokens;

import app.sheet.formula.core.value.IntValue;

/**
 * A floating-point number token of a formula (type 1).
 */
public class DoubleCell extends IntValue {
    public DoubleCell(double value) {
        this((short) 1, value);
    }

    protected DoubleCell(short type, double value) {
        super(type, value);
    }
}
