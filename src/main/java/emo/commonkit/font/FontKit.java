package emo.commonkit.font;

import java.awt.Font;

/**
 * The class type of FontKit.
 */
public class FontKit {
    public static CompositeFontMetrics getMetrics(CompositeFont compositeFont) {
        return null;
    }

    public static CompositeFont scaleFont(CompositeFont compositeFont, float f) {
        return null;
    }

    public static Object getFontMetrics(Font font) {
        return null;
    }

    public static Font createFont(String text, int n, float f) {
        return null;
    }

    public static Font createComplexFont(Object value, int n, float f) {
        return null;
    }

    public static CompositeFont createCompositeFont(Font font1, Font font2, Object value, Font font3, Font font4, Font font5) {
        return null;
    }
}
