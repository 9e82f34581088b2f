package app.autofill;

/**
 * The value of a filled cell: a date (serial number, days since 1899-12-30) produced by a date fill.
 */
public class DoubleDateHolder extends Number {

    private static final long serialVersionUID = 1L;

    private final double value;

    public DoubleDateHolder(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return (long) value;
    }

    @Override
    public float floatValue() {
        return (float) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleDateHolder && ((DoubleDateHolder) o).value == value;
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
