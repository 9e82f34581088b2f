package app.style.font;

/**
 * Class font util used by the sheet program.
 */
public class FontUtil {
    public static boolean isAsianFont(String stringValue) {
        return false;
    }

    public static Object formatSize(float f) {
        return null;
    }

    public static String toText(int n, boolean flag) {
        return null;
    }
}
