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

    public static CellFormat format(int n, Object objectValue, int n2, String stringValue, FontDescriptor fontDescriptor, int n3, boolean flag) {
        return null;
    }

    public static Object defaultStyle() {
        return null;
    }

    public static String format(double d, int n) {
        return null;
    }

    public Object format(double d, String stringValue) {
        return null;
    }

    public static int getDigitCounts(double d) {
        return 0;
    }

    public static void appendPlain(StringBuffer stringBuffer, double d) {
    }

    public static void appendScientific(StringBuffer stringBuffer, double d, int n, int n2, int n3, int n4, boolean flag) {
    }

    public static Object defaultSettings() {
        return null;
    }

    public static void formatValue(double d, int n, String stringValue, Locale locale) {
    }
}
