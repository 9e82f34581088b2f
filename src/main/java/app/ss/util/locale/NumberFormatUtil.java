package app.ss.util.locale;

/**
 * Class number format util used by the sheet program.
 */
public class NumberFormatUtil {
    public static int getDigitInfo(double d) {
        return 0;
    }

    public static String toDecimalString(double d) {
        return null;
    }

    public static void appendScientific(StringBuffer stringBuffer, double d, int n, int n2, int n3, int n4, boolean flag) {
    }
}
