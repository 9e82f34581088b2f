package app.ss.util.text;

/**
 * Class text values used by the sheet program.
 */
public class TextValues {
    public static double toNumber(String value) {
        return 0;
    }
}
