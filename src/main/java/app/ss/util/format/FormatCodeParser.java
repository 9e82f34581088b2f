package app.ss.util.format;

import java.util.Locale;

/**
 * Class format code parser used by the sheet program. It checks one section of a number format
 * code: its quoted texts and its bracketed parts ([Red], [>100], [$-804]) must be closed.
 */
public class FormatCodeParser {
    boolean error;

    /**
     * Whether position n of code lies outside double-quoted text; a backslash takes the character
     * after it literally. Position code.length() tells whether the whole code closes its quotes.
     */
    public static boolean isUnquoted(String code, int n) {
        boolean quoted = false;
        for (int i = 0; i < n && i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '\\' && !quoted) {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            }
        }
        return !quoted;
    }

    public boolean hasError() {
        return error;
    }

    /** Checks the section; hasError() tells an unclosed quote or bracket. */
    public void parse(String section, int index, Locale locale, int localeId, int mode, boolean is1904, int options, boolean flag, int flags) {
        error = false;
        if (section == null) {
            return;
        }
        boolean quoted = false;
        boolean bracket = false;
        for (int i = 0; i < section.length(); i++) {
            char c = section.charAt(i);
            if (quoted) {
                quoted = c != '"';
            } else if (c == '\\') {
                i++;
            } else if (c == '"') {
                quoted = true;
            } else if (c == '[') {
                if (bracket) {
                    error = true;
                    return;
                }
                bracket = true;
            } else if (c == ']') {
                if (!bracket) {
                    error = true;
                    return;
                }
                bracket = false;
            }
        }
        error = quoted || bracket;
    }
}
