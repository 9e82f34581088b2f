package app.common.number;

import app.core.sheet.Sheet;
import app.style.CellStyle;

import java.text.DecimalFormat;

/**
 * Shows a number as a cell shows it: with the cell's number format pattern when it is a plain
 * decimal pattern ("0.00", "#,##0", "0%"), otherwise in the general format.
 */
public class NumberDisplay {

    public static String format(Sheet sheet, double value, int category, String pattern, boolean cyrillic,
            CellStyle style) {
        if (pattern != null && !pattern.isEmpty() && !"General".equalsIgnoreCase(pattern)) {
            try {
                return new DecimalFormat(pattern.split(";")[0]).format(value);
            } catch (IllegalArgumentException e) {
                // not a decimal pattern: general format below
            }
        }
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        String s = Double.toString(value);
        return s.length() > 11 ? String.valueOf((float) value) : s;
    }
}
