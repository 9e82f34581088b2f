package app.autofill;

/**
 * A date an auto fill continues by days (AutoFillTool state 6), as a straight-line series of its serial number.
 */
public class DoubleHolder extends DoubleValueHolder {

    public DoubleHolder(double value) {
        super(value);
    }

    /** One date alone goes on by a day (back when the fill goes up or left); a run of dates by the step between them. */
    @Override
    public void prepare(Object context, Object[] values, byte[] types, int start, int end) {
        super.prepare(context, values, types, start, end);
        if (start == end) {
            increment = backwards ? -1 : 1;
        }
    }
}
