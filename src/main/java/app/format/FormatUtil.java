package app.format;

/**
 * Class format util used by the sheet program.
 */
public class FormatUtil {
    public static String formatOf(int n) {
        return null;
    }

    public static Object valueAt(int sharedTable, int n, int fontIndex) {
        return null;
    }
}
