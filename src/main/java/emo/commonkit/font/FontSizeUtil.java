package emo.commonkit.font;

/**
 * Fonts: the font size util class keeps the font values it is given.
 */
public class FontSizeUtil {
    public static Object toSizeString(int n, boolean flag) {
        return null;
    }
}
