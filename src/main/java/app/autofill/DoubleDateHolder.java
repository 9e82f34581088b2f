package app.autofill;

/**
 * A time or date-time an auto fill continues (AutoFillTool state 7), as a straight-line series of its serial number.
 */
public class DoubleDateHolder extends DoubleValueHolder {

    public DoubleDateHolder(double value) {
        super(value);
    }
}
