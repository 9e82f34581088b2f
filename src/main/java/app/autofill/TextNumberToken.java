package app.autofill;

/**
 * A text with a number in it that an auto fill counts on ("Item 7" gives "Item 8", "Item 9" ...):
 * the text before and after the number, the number, its minimum width in digits (for leading
 * zeros) and whether it is written with full-width digits.
 */
public class TextNumberToken extends FillTagCodec {

    private final String prefix;
    private final String suffix;
    private final int width;
    private final boolean fullWidth;

    /**
     * The number of {@code text} between numStart and numEnd, inside the part from..end;
     * {@code padLength} is the digit count to keep (negative when no leading zero).
     */
    public TextNumberToken(String text, int from, int end, int numStart, int numEnd, int padLength, long value,
            boolean fullWidth) {
        this.prefix = text.substring(from, numStart);
        this.suffix = text.substring(numEnd, end);
        this.width = padLength > 0 ? numEnd - numStart : 0;
        this.fullWidth = fullWidth;
        this.base = (int) Math.min(Integer.MAX_VALUE, value);
        this.current = 0;
    }

    @Override
    public Object nextValue(Object context, boolean backwards, Object previous, int index) {
        current += backwards ? -step : step;
        long n = Math.max(0, (long) base + current);
        StringBuilder digits = new StringBuilder(Long.toString(n));
        while (digits.length() < width) {
            digits.insert(0, '0');
        }
        if (fullWidth) {
            for (int i = 0; i < digits.length(); i++) {
                digits.setCharAt(i, (char) (digits.charAt(i) - '0' + '\uff10'));
            }
        }
        return prefix + digits + suffix;
    }

    /** Continues a token with the same text around the number. */
    @Override
    public boolean continues(FillTagCodec previous) {
        return previous instanceof TextNumberToken && ((TextNumberToken) previous).prefix.equals(prefix)
                && ((TextNumberToken) previous).suffix.equals(suffix);
    }
}
