package app.format;

/**
 * Class format util used by the sheet program.
 */
public class FormatUtil {
    public static String formatOf(int n) {
        return null;
    }

    public static Object valueAt(int n, int n2, int n3) {
        return null;
    }
}
