package app.autofill;

/**
 * A whole-day date an auto fill continues (AutoFillTool state 6, fill type 6), as a straight-line series of its serial number.
 */
public class IntValueHolder extends DoubleValueHolder {

    public IntValueHolder(int value) {
        super(value);
    }
}
