package app.formula2;

import app.model.sheet.SheetModel;
import app.style.CellStyle;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Text and format tests of the find command.
 */
final class TextMatcher {
    private TextMatcher() {
    }

    /**
     * Finds value in text from start on. With regex, value is a regular expression; otherwise
     * '*' stands for any run of characters and '?' for one character when wildcards is set.
     * With matchWord the whole text must match. Returns {start, end} of the match, or null.
     */
    static int[] findMatch(String value, String text, boolean regex, boolean matchCase, boolean wildcards,
            boolean matchWord, int start) {
        if (value == null || text == null || start > text.length()) {
            return null;
        }
        String expr;
        if (regex) {
            expr = value;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '~' && i + 1 < value.length()) {
                    sb.append(Pattern.quote(String.valueOf(value.charAt(++i))));
                } else if (wildcards && c == '*') {
                    sb.append(".*");
                } else if (wildcards && c == '?') {
                    sb.append('.');
                } else {
                    sb.append(Pattern.quote(String.valueOf(c)));
                }
            }
            expr = sb.toString();
        }
        Pattern p;
        try {
            p = Pattern.compile(expr, (matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE) | Pattern.DOTALL);
        } catch (PatternSyntaxException e) {
            return null;
        }
        Matcher m = p.matcher(text);
        if (matchWord) {
            return start == 0 && m.matches() ? new int[]{0, text.length()} : null;
        }
        return m.find(start) ? new int[]{m.start(), m.end()} : null;
    }

    /** Whether a cell's style has the searched format: number format, font and fill agree. */
    static boolean matchFormat(CellStyle format, CellStyle cellStyle, SheetModel sheet) {
        if (format == null) {
            return true;
        }
        if (cellStyle == null) {
            return false;
        }
        return format.equals(cellStyle)
                || Objects.equals(format.numberFormat, cellStyle.numberFormat)
                && Objects.equals(format.fontName, cellStyle.fontName)
                && format.fontStyle == cellStyle.fontStyle && format.bold == cellStyle.bold && format.italic == cellStyle.italic
                && format.filled == cellStyle.filled && Objects.equals(format.backgroundColor, cellStyle.backgroundColor);
    }
}
