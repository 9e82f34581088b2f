/*
 * Breaks a format code into its sections by walking it one character at a time and cutting at each
 * unquoted, unescaped semicolon. Quote and escape characters stay in the pieces.
 */
package app.common.numberformat;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits number format codes into their sections (positive;negative;zero;text). Semicolons inside
 * quotes or after a backslash do not split.
 */
public class FormatStringUtil {

    public static String[] splitSections(String code) {
        List<String> parts = new ArrayList<>();
        // Null gives no sections, but an empty code gives one empty section, and a trailing
        // semicolon adds an empty last section.
        if (code == null) {
            return new String[0];
        }
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            // A backslash and the character after it are kept together, so "\;" never splits. A
            // lone backslash at the end is kept as it is.
            if (c == '\\' && i + 1 < code.length()) {
                cur.append(c).append(code.charAt(++i));
                continue;
            }
            if (c == '"') {
                quoted = !quoted;
            }
            // For example, 0;"a;b" gives 0 and "a;b", because the quote toggle covers the second
            // semicolon.
            if (c == ';' && !quoted) {
                parts.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        parts.add(cur.toString());
        return parts.toArray(new String[0]);
    }
}
