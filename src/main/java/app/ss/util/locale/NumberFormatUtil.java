package app.ss.util.locale;

/**
 * Class number format util used by the sheet program.
 */
public class NumberFormatUtil {
    /**
     * The place of the value's first digit, to 15 significant digits, as FormulaWriter reads it:
     * the high 16 bits hold the exponent of its scientific form plus one, the low 16 bits that
     * exponent (2 for 123.4, -4 for 0.0001, 25 for 1E+25; 0 for 0).
     */
    public static int getDigitInfo(double value) {
        if (value == 0.0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return 1 << 16;
        }
        java.math.BigDecimal d = new java.math.BigDecimal(Double.toString(Math.abs(value))).round(new java.math.MathContext(15));
        int exponent = d.precision() - d.scale() - 1;
        return ((exponent + 1) << 16) | (exponent & 0xFFFF);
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

    /**
     * Appends the value's size in scientific form with the exponent, written with at least minDigits
     * digits: the mantissa to 15 significant digits without trailing zeros (1E+25, 1.23E-22).
     */
    public static void appendScientific(StringBuffer buffer, double value, int minDigits, int exponent, int mode, int style, boolean flag) {
        buffer.append(new java.math.BigDecimal(Double.toString(Math.abs(value))).movePointLeft(exponent)
                .round(new java.math.MathContext(15)).stripTrailingZeros().toPlainString());
        String digits = String.valueOf(Math.abs(exponent));
        buffer.append(exponent < 0 ? "E-" : "E+").append("0".repeat(Math.max(0, minDigits - digits.length()))).append(digits);
    }
}
