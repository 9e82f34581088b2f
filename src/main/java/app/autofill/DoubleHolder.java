package app.autofill;

/**
 * A date an auto fill continues by days (AutoFillTool state 6), as a straight-line series of its serial number.
 */
public class DoubleHolder extends DoubleValueHolder {

    public DoubleHolder(double value) {
        super(value);
    }
}
