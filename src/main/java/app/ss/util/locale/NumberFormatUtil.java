package app.ss.util.locale;

/**
 * Class number format util used by the sheet program.
 */
public class NumberFormatUtil {
    public static int getDigitInfo(double value) {
        return 0;
    }

    /** The value in plain decimal form to 15 significant digits: 40 gives "40", 1.5 "1.5", 0.1+0.2 "0.3". */
    public static String toDecimalString(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        if (value == 0.0) {
            return "0";
        }
        return new java.math.BigDecimal(Double.toString(value)).round(new java.math.MathContext(15)).stripTrailingZeros().toPlainString();
    }

    public static void appendScientific(StringBuffer buffer, double value, int n, int n2, int n3, int n4, boolean flag) {
    }
}
