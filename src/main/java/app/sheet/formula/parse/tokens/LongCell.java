package app.sheet.formula.parse.tokens;

/**
 * A whole-number token of a formula (type 0).
 */
public class LongCell extends DoubleCell {
    /** The whole number; the double value of the chain holds the same number. */
    public long value;

    public LongCell(long value) {
        super((short) 0, (double) value);
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
