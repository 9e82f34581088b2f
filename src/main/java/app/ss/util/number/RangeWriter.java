package app.ss.util.number;

/** Reading numbers from the texts written into ranges. */
public final class RangeWriter {

    private RangeWriter() {
    }

    /**
     * The number the text stands for (leading and trailing blanks, a thousands separator and a
     * trailing percent sign allowed), or NaN when it is not a number.
     */
    public static double toNumber(String text) {
        if (text == null) {
            return Double.NaN;
        }
        String t = text.trim().replace(",", "");
        if (t.isEmpty()) {
            return Double.NaN;
        }
        double scale = 1;
        if (t.endsWith("%")) {
            scale = 0.01;
            t = t.substring(0, t.length() - 1).trim();
        }
        try {
            return Double.parseDouble(t) * scale;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
