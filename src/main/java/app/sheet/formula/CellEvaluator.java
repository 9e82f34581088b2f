package app.sheet.formula;

import app.model.sheet.SheetModel;
import app.style.CellStyle;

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

    /** The number format the last number was written in: "0%", "#,##0", "$#,##0.00" or null. */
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
        boolean currency = false;
        if (s.startsWith("$")) {
            currency = true;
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
            formatCode = "0%";
        } else if (currency) {
            formatCode = "$#,##0.00";
        } else if (grouped) {
            formatCode = "#,##0";
        }
        return negative ? -value : value;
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
