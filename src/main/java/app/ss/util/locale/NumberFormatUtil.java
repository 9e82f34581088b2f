package app.ss.util.locale;

/**
 * Class number format util used by the sheet program.
 */
public class NumberFormatUtil {
    public static int getDigitInfo(double value) {
        return 0;
    }

    public static String toDecimalString(double value) {
        return null;
    }

    public static void appendScientific(StringBuffer buffer, double value, int n, int n2, int n3, int n4, boolean flag) {
    }
}
