package app.attr;

/**
 * Small number helpers: ids padded with zeros, comparison of doubles with a tolerance, and
 * reading an integer from text.
 */
public class NumberUtil {

    private static final double EPSILON = 1e-10;

    /** The id as text of at least {@code digits} digits, padded with zeros (7, 3 gives "007"). */
    public static String toIdString(int id, int digits) {
        StringBuilder sb = new StringBuilder(Integer.toString(id));
        while (sb.length() < digits) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** Negative, zero or positive as a is less than, about equal to or greater than b. */
    public static double compare(double a, double b) {
        double diff = a - b;
        double scale = Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
        return Math.abs(diff) <= EPSILON * scale ? 0 : diff;
    }

    /** The integer the text holds, or null when it holds none. */
    public static Integer parseInteger(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
