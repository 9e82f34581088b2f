package emo.commonkit.font;

/**
 * The class type of FontSizeUtil.
 */
public class FontSizeUtil {
    public static Object toSizeString(int n, boolean flag) {
        return null;
    }
}
