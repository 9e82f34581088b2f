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
    public static CellFormat format(int n, Object value, Integer n2, FormatContext context, app.text.context.ValueContext valueContext, int n3, boolean localeFormat) {
        return format(n, value, n2, (String) null, (FontDescriptor) null, n3, localeFormat);
    }

    public static CellFormat format(int n, Object value, Integer n2, String stringValue, FontDescriptor font, int n3, boolean localeFormat) {
        return null;
    }

    public static Object defaultStyle() {
        return null;
    }

    public static String format(double targetValue, int n) {
        return String.format(java.util.Locale.ROOT, "%." + Math.max(0, Math.min(15, n)) + "f", targetValue);
    }

    public Object format(double value, String format) {
        return new java.text.DecimalFormat(format).format(value);
    }

    public static int getDigitCounts(double value) {
        double a = Math.abs(value);
        return a < 1 ? 1 : (int) Math.floor(Math.log10(a)) + 1;
    }

    public static void appendPlain(StringBuffer buffer, double value) {
        buffer.append(new java.math.BigDecimal(value).stripTrailingZeros().toPlainString());
    }

    public static void appendScientific(StringBuffer buffer, double value, int n, int n2, int n3, int n4, boolean flag) {
        buffer.append(String.format(java.util.Locale.ROOT, "%." + Math.max(0, n) + "E", value));
    }

    public static Object defaultSettings() {
        return null;
    }

    public static String formatValue(double d, int n, String stringValue, Locale locale) {
        java.text.DecimalFormat f = stringValue == null ? new java.text.DecimalFormat() : new java.text.DecimalFormat(stringValue, java.text.DecimalFormatSymbols.getInstance(locale == null ? java.util.Locale.getDefault() : locale));
        if (stringValue == null) {
            f.setMaximumFractionDigits(Math.max(0, n));
            f.setMinimumFractionDigits(Math.max(0, n));
        }
        return f.format(d);
    }
}
