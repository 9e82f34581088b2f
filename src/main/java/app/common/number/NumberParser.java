package app.common.number;

/**
 * Reads numbers typed by the user: plain or grouped digits, a decimal point, a sign, an exponent,
 * and a trailing percent sign (divides by 100).
 */
public class NumberParser {

    /** The number in the text, or null when the text is not a number. */
    public static Double parse(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim().replace(",", "");
        if (t.isEmpty()) {
            return null;
        }
        double scale = 1;
        if (t.endsWith("%")) {
            scale = 0.01;
            t = t.substring(0, t.length() - 1).trim();
        }
        try {
            return Double.parseDouble(t) * scale;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The number in the text, or NaN when the text is not a number. */
    public static double parseDouble(String text) {
        Double d = parse(text);
        return d == null ? Double.NaN : d;
    }
}
