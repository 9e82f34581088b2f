package app.ss.util;

/**
 * Class text metrics used by the sheet program.
 */
public class TextMetrics {
    public static int stringWidth(String stringValue) {
        return 0;
    }
}
