package app.autofill;

/**
 * A cell value an auto fill continues as a series (a number inside text, a list entry ...): the
 * series' start ({@link #base}) and the step reached ({@link #current}). Values of one run of
 * cells are prepared together, so the step is the difference between neighbours.
 */
public class FillTagCodec {

    public int base;
    public int current;
    /** What one call of nextValue moves on: the step between neighbouring values of the run times its length. */
    protected int step = 1;
    /** Whether the fill goes up or left (AutoFillTool reads the run from its last cell): a value alone then counts back. */
    public boolean backwards;

    /**
     * The value for fill position {@code index} after the run: the next value when
     * {@code previous} is null, else the value {@code index} steps on.
     */
    public Object nextValue(Object context, boolean backwards, Object previous, int index) {
        current += backwards ? -step : step;
        return Integer.valueOf(base + current);
    }

    /** True when this value continues the series of the previous one. */
    public boolean continues(FillTagCodec previous) {
        return previous != null && previous.getClass() == getClass();
    }

    /**
     * Works out the step from the run of values start..end of the same kind and gives it to each
     * value of the run times the run's length: each cell's value moves on from itself at each
     * repeat of the run, so "Jan, Mar" fills May, Jul, Sep and "Q1, Q3" Q5, Q7, Q9.
     */
    public void prepare(Object context, Object[] values, byte[] types, int start, int end) {
        int step = backwards ? -1 : 1;
        if (end > start && values[start] instanceof FillTagCodec && values[end] instanceof FillTagCodec) {
            int first = ((FillTagCodec) values[start]).base + ((FillTagCodec) values[start]).current;
            int last = ((FillTagCodec) values[end]).base + ((FillTagCodec) values[end]).current;
            step = Math.max(1, Math.abs(last - first) / (end - start));
            if (last < first) {
                step = -step;
            }
        }
        for (int i = start; i <= end; i++) {
            if (values[i] instanceof FillTagCodec) {
                ((FillTagCodec) values[i]).step = step * (end - start + 1);
            }
        }
    }
}
