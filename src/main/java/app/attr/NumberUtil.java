package app.attr;

/**
 * Number util.
 */
public class NumberUtil {

    public static String toIdString(int i, int i2) {
        return null;
    }

    public static double compare(double d, double d2) {
        return 0.0;
    }
}
