package app.ss.util.format;

import java.util.Locale;

/**
 * Class format code parser used by the sheet program.
 */
public class FormatCodeParser {
    boolean error;

    public static boolean isUnquoted(String stringValue, int n) {
        return false;
    }

    public boolean hasError() {
        return error;
    }

    public void parse(String stringValue, int n, Locale locale, int n2, int n3, boolean flag, int n4, boolean flag2, int n5) {
    }
}
