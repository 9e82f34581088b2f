package app.sheet.formula.values;

/**
 * A number literal written in a formula.
 */
public class NumberLiteral extends NumberOperand {
    public NumberLiteral(double value) {
        this((short) 1, value);
    }

    protected NumberLiteral(short type, double value) {
        super(type, value);
    }
}
