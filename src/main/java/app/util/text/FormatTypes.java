package app.util.text;

/**
 * Class format types used by the sheet program.
 */
public class FormatTypes {
    public static int baseType(String formatCode) {
        return 0;
    }
}
