package emo.commonkit.font;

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
}
