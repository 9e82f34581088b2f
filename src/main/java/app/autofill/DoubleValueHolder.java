package app.autofill;

/**
 * A plain number an auto fill continues as a linear series (AutoFillTool marks such cells with
 * state 8): the run of numbers start..end gives the step, and each value then moves on by the
 * step times the run's length, so "1, 2" fills 3, 4, 5 and "2, 4" fills 6, 8, 10. One number alone
 * is copied.
 */
public class DoubleValueHolder extends FillTagCodec {

    private double value;
    /** What one call of nextValue adds: the series' step times the length of the run. */
    double increment;

    public DoubleValueHolder(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    /** Gives every number of the run start..end the step of the straight line through the first and last. */
    @Override
    public void prepare(Object context, Object[] values, byte[] types, int start, int end) {
        int count = end - start + 1;
        double first = value;
        double last = values[end] instanceof DoubleValueHolder ? ((DoubleValueHolder) values[end]).value : first;
        double step = count > 1 ? (last - first) / (count - 1) : 0;
        for (int i = start; i <= end; i++) {
            if (values[i] instanceof DoubleValueHolder) {
                ((DoubleValueHolder) values[i]).increment = step * count;
            }
        }
    }

    /** The number this cell's value gives at the next repeat of the run (the one before when backwards). */
    @Override
    public Object nextValue(Object context, boolean backwards, Object previous, int index) {
        value += backwards ? -increment : increment;
        return Double.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleValueHolder && ((DoubleValueHolder) o).value == value;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
