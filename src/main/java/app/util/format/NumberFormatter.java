package app.util.format;

import app.names.CellFormat;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FormatContext;
import java.util.Locale;

/**
 * Class number formatter used by the sheet program.
 */
public class NumberFormatter {
    static FontDescriptor defaultFont;
    static FormatContext defaultContext;

    public static FontDescriptor getDefaultFont() {
        return defaultFont;
    }

    public static FormatContext getDefaultContext() {
        return defaultContext;
    }

    /** Formats a value with a format context (the culture) and a value context. */
    public static CellFormat format(int type, Object value, Integer formatType, FormatContext context, app.text.context.ValueContext valueContext, int limit, boolean localeFormat) {
        return format(type, value, formatType, (String) null, (FontDescriptor) null, limit, localeFormat);
    }

    public static CellFormat format(int type, Object value, Integer formatType, String code, FontDescriptor font, int limit, boolean localeFormat) {
        return null;
    }

    /** A formatted value; toText gives its text. */
    public static class Result extends app.ss.util.format.FormatResult {
        private final String text;

        public Result(String text) {
            super(text);
            this.text = text;
        }

        public String toText() {
            return text;
        }

        public String text() {
            return text;
        }
    }

    /** Formats a number with the format code in the conventions of locale (a Locale, else the default). */
    public static Result format(int type, Object value, Integer formatType, String code, Object settings, int limit, Locale locale) {
        if (locale == null || !(value instanceof Number) || code == null || code.equalsIgnoreCase("General") || isDatePattern(code)) {
            return format(type, value, formatType, code, settings, locale, limit, false);
        }
        try {
            return new Result(new java.text.DecimalFormat(code, java.text.DecimalFormatSymbols.getInstance(locale)).format(((Number) value).doubleValue()));
        } catch (IllegalArgumentException e) {
            // a code that is no decimal pattern (sections, colours) is shown in General
            return format(type, value, formatType, "General", settings, locale, limit, false);
        }
    }

    /** Whether the format code has date or time parts (outside quotes, brackets and escapes). */
    private static boolean isDatePattern(String code) {
        return code.split(";")[0].replaceAll("\"[^\"]*\"|\\[[^\\]]*\\]|\\\\.", "").matches(".*[dmyhsDMYHS].*");
    }

    /**
     * Formats a number with the format code (General, a date pattern or a decimal pattern); other
     * values give their text. The settings, format and flags are the caller's formatting options.
     */
    public static Result format(int type, Object value, Integer formatType, String code, Object settings, Object format, int limit, boolean flag) {
        if (!(value instanceof Number)) {
            return new Result(value == null ? "" : String.valueOf(value));
        }
        double d = ((Number) value).doubleValue();
        if (code == null || code.equalsIgnoreCase("General")) {
            return new Result(d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d));
        }
        String date = isDatePattern(code) ? new DateFormatter().format(d, code) : null;
        try {
            return new Result(date != null ? date : new java.text.DecimalFormat(code).format(d));
        } catch (IllegalArgumentException e) {
            // a code that is no decimal pattern (sections, colours) is shown in General
            return format(type, value, formatType, "General", settings, format, limit, flag);
        }
    }

    /** The same, with the calculation mode (non-zero sets the flag) as the last argument. */
    public static Result format(int type, Object value, Integer formatType, String code, Object settings, Object format, int limit, int calcMode) {
        return format(type, value, formatType, code, settings, format, limit, calcMode != 0);
    }

    public static Object defaultStyle() {
        return null;
    }

    /** The number with at most n significant digits, without trailing zeros (0 gives 0, 10 gives 10). */
    public static String format(double targetValue, int n) {
        return java.math.BigDecimal.valueOf(targetValue).round(new java.math.MathContext(Math.max(1, n)))
                .stripTrailingZeros().toPlainString();
    }

    public Object format(double value, String format) {
        return new java.text.DecimalFormat(format).format(value);
    }

    public static int getDigitCounts(double value) {
        double a = Math.abs(value);
        return a < 1 ? 1 : (int) Math.floor(Math.log10(a)) + 1;
    }

    public static void appendPlain(StringBuffer buffer, double value) {
        // the shortest decimal that reads back as the value (1.0E-6 gives 0.000001)
        buffer.append(value == 0.0 ? "0" : new java.math.BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString());
    }

    public static void appendScientific(StringBuffer buffer, double value, int decimals, int exponent, int mode, int style, boolean flag) {
        buffer.append(String.format(java.util.Locale.ROOT, "%." + Math.max(0, decimals) + "E", value));
    }

    public static Object defaultSettings() {
        return null;
    }

    public static String formatValue(double value, int decimals, String code, Locale locale) {
        if ("General".equalsIgnoreCase(code)) {
            // The General format: the number as it is, without grouping or trailing zeros.
            return value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value)
                    : new java.math.BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
        }
        java.text.DecimalFormat f = code == null ? new java.text.DecimalFormat() : new java.text.DecimalFormat(code, java.text.DecimalFormatSymbols.getInstance(locale == null ? java.util.Locale.getDefault() : locale));
        if (code == null) {
            f.setMaximumFractionDigits(Math.max(0, decimals));
            f.setMinimumFractionDigits(Math.max(0, decimals));
        }
        return f.format(value);
    }
}
