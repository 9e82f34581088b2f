package app.ss.util.format;

import java.util.Locale;

/**
 * Class format code parser used by the sheet program.
 */
public class FormatCodeParser {
    boolean error;

    public static boolean isUnquoted(String code, int n) {
        return false;
    }

    public boolean hasError() {
        return error;
    }

    public void parse(String stringValue, int n, Locale locale, int localeId, int n2, boolean is1904, int n3, boolean flag, int n4) {
    }
}
