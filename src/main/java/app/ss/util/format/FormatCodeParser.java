package app.ss.util.format;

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
}
