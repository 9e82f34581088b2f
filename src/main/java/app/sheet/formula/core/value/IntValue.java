package app.sheet.formula.core.value;

/**
 * A number value of a formula token, read as an integer by some callers.
 */
public class IntValue extends NumberValue {
    public IntValue(double value) {
        this((short) 1, value);
    }

    protected IntValue(short type, double value) {
        super(type, value);
    }
}
