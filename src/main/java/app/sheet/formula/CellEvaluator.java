package app.sheet.formula;

import app.formula.DateUtils;
import app.model.sheet.SheetModel;
import app.style.CellStyle;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a number typed into a cell: plain numbers, signs, thousands separators, a currency sign,
 * a trailing percent sign and exponents. A text that is not a number gives NaN.
 */
public class CellEvaluator {

    private boolean lenient;
    private CellStyle style;
    private String formatCode;

    public CellEvaluator() {
    }

    /** Lenient parsing also accepts spaces around the number and a trailing sign. */
    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public boolean isLenient() {
        return lenient;
    }

    /** The style that the last number suggests for its cell, or null when it was a plain number. */
    public CellStyle getStyle() {
        return style;
    }

    /** The number format the last number was written in: "0%", "0.00%", "#,##0", "#,##0.00", "$#,##0.00" (or with the sign typed) or null. */
    public String getFormatCode() {
        return formatCode;
    }

    /** The number in text, or NaN. model, row and col give the cell the text is typed into. */
    public double parseNumber(String text, SheetModel model, int row, int col) {
        style = null;
        formatCode = null;
        if (text == null) {
            return Double.NaN;
        }
        String s = lenient ? text.trim() : text;
        if (s.isEmpty()) {
            return Double.NaN;
        }
        double date = dateTime(s);
        if (!Double.isNaN(date)) {
            suggest(model);
            return date;
        }
        boolean negative = false;
        if (s.charAt(0) == '+' || s.charAt(0) == '-') {
            negative = s.charAt(0) == '-';
            s = s.substring(1);
        } else if (lenient && (s.endsWith("-") || s.endsWith("+"))) {
            negative = s.endsWith("-");
            s = s.substring(0, s.length() - 1);
        }
        if (s.startsWith("(") && s.endsWith(")") && s.length() > 2) {
            negative = !negative;
            s = s.substring(1, s.length() - 1);
        }
        // the currency sign typed: $, or the yuan's of the program's currency format (Ctrl+Shift+4)
        String currency = null;
        if (s.startsWith("$") || s.startsWith("\u00a5") || s.startsWith("\uffe5")) {
            currency = s.substring(0, 1);
            s = s.substring(1);
        }
        boolean percent = false;
        if (s.endsWith("%")) {
            percent = true;
            s = s.substring(0, s.length() - 1);
        }
        boolean grouped = false;
        if (s.indexOf(',') >= 0) {
            // thousands separators must stand every three digits left of the decimal point
            int dot = s.indexOf('.');
            String whole = dot < 0 ? s : s.substring(0, dot);
            String[] groups = whole.split(",", -1);
            if (groups[0].isEmpty() || groups[0].length() > 3) {
                return Double.NaN;
            }
            for (int i = 1; i < groups.length; i++) {
                if (groups[i].length() != 3) {
                    return Double.NaN;
                }
            }
            s = s.replace(",", "");
            grouped = true;
        }
        if (s.isEmpty() || !isPlainNumber(s)) {
            return Double.NaN;
        }
        double value;
        try {
            value = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
        if (percent) {
            value /= 100;
            // decimals typed show (12.5% stays 12.50%, not 13%)
            formatCode = s.indexOf('.') >= 0 ? "0.00%" : "0%";
        } else if (currency != null) {
            formatCode = currency + "#,##0.00";
        } else if (grouped) {
            formatCode = s.indexOf('.') >= 0 ? "#,##0.00" : "#,##0";
        }
        suggest(model);
        return negative ? -value : value;
    }

    /** The style of the number format written, for the cell the text is typed into (with a model). */
    private void suggest(SheetModel model) {
        if (formatCode != null && model != null) {
            style = new CellStyle(model.getWorkbook());
            style.numberFormat = formatCode;
            // the style's format as the sheet's readers tell it: set, and of its kind (4 a date)
            style.hasFormat = true;
            style.formatType = app.embed.format.FieldTypeUtil.getType(formatCode);
        }
    }

    private static final Pattern YMD = Pattern.compile("(\\d{4})([-/])(\\d{1,2})\\2(\\d{1,2})");
    private static final Pattern MDY = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4}|\\d{2})");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?(?:\\s*([AaPp])[Mm])?");

    /**
     * A date (2024-02-29, 2024/2/29, 2/29/2024), a time (13:30, 1:30:15 PM) or a date and a time
     * after it, as a date serial (DateUtils) with the time as its fraction, and the date format
     * that writes it as typed; NaN for any other text.
     */
    private double dateTime(String s) {
        Matcher time = TIME.matcher(s);
        if (time.matches()) {
            double t = timeOf(time);
            if (!Double.isNaN(t)) {
                formatCode = timeFormat(time);
            }
            return t;
        }
        int space = s.indexOf(' ');
        String day = space < 0 ? s : s.substring(0, space);
        Matcher ymd = YMD.matcher(day);
        Matcher mdy = MDY.matcher(day);
        if (!ymd.matches() && !mdy.matches()) {
            return Double.NaN;
        }
        double serial;
        try {
            int year = Integer.parseInt(ymd.matches() ? ymd.group(1) : mdy.group(3));
            if (year < 100) {
                year += year < 30 ? 2000 : 1900;
            }
            serial = ymd.matches()
                    ? DateUtils.toSerial(LocalDate.of(year, Integer.parseInt(ymd.group(3)), Integer.parseInt(ymd.group(4))))
                    : DateUtils.toSerial(LocalDate.of(year, Integer.parseInt(mdy.group(1)), Integer.parseInt(mdy.group(2))));
        } catch (java.time.DateTimeException e) {
            return Double.NaN;
        }
        String format = ymd.matches() ? "yyyy" + ymd.group(2) + "m" + ymd.group(2) + "d" : "m/d/yyyy";
        if (space >= 0) {
            time = TIME.matcher(s.substring(space + 1).trim());
            if (!time.matches()) {
                return Double.NaN;
            }
            serial += timeOf(time);
            format += " " + timeFormat(time);
        }
        if (serial < 0 || Double.isNaN(serial)) {
            return Double.NaN;
        }
        formatCode = format;
        return serial;
    }

    /** The fraction of a day of a time matched by TIME, NaN past its hours, minutes or seconds. */
    private static double timeOf(Matcher m) {
        int h = Integer.parseInt(m.group(1));
        int min = Integer.parseInt(m.group(2));
        int sec = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        if (m.group(4) != null) {
            if (h < 1 || h > 12) {
                return Double.NaN;
            }
            h = h % 12 + (Character.toUpperCase(m.group(4).charAt(0)) == 'P' ? 12 : 0);
        }
        if (h > 23 || min > 59 || sec > 59) {
            return Double.NaN;
        }
        return (h * 3600 + min * 60 + sec) / 86400.0;
    }

    private static String timeFormat(Matcher m) {
        return "h:mm" + (m.group(3) != null ? ":ss" : "") + (m.group(4) != null ? " AM/PM" : "");
    }

    /** Digits with at most one decimal point and an optional exponent. */
    static boolean isPlainNumber(String s) {
        int i = 0;
        int digits = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
            digits++;
        }
        if (i < s.length() && s.charAt(i) == '.') {
            i++;
            while (i < s.length() && Character.isDigit(s.charAt(i))) {
                i++;
                digits++;
            }
        }
        if (digits == 0) {
            return false;
        }
        if (i < s.length() && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
            i++;
            if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
                i++;
            }
            int start = i;
            while (i < s.length() && Character.isDigit(s.charAt(i))) {
                i++;
            }
            if (i == start) {
                return false;
            }
        }
        return i == s.length();
    }
}
