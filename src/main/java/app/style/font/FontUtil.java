package app.style.font;

/**
 * Class font util used by the sheet program.
 */
public class FontUtil {
    public static boolean isAsianFont(String fontName) {
        return false;
    }

    public static Object formatSize(float size) {
        return null;
    }

    public static String toText(int code, boolean flag) {
        return null;
    }
}
