package emo.commonkit.font;

/**
 * Fonts: the font render options class keeps the font values it is given.
 */
public class FontRenderOptions {
    public static Object useFractionalMetrics() {
        return null;
    }
}
