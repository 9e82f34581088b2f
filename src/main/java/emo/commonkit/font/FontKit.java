package emo.commonkit.font;

import java.awt.Font;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts: the font kit class keeps the font values it is given.
 */
public class FontKit {
    private static final Map<Object, CompositeFontMetrics> metricsByKey = new HashMap<>();
    private static final Map<Object, Object> fontMetricsByKey = new HashMap<>();

    public static CompositeFontMetrics getMetrics(CompositeFont compositeFont) {
        return metricsByKey.get(Arrays.asList((Object) compositeFont));
    }

    /** The composite font with both of its fonts scaled by f. */
    public static CompositeFont scaleFont(CompositeFont compositeFont, float f) {
        CompositeFont c = new CompositeFont();
        c.primary = compositeFont.primary instanceof Font ? ((Font) compositeFont.primary).deriveFont(((Font) compositeFont.primary).getSize2D() * f) : compositeFont.primary;
        c.secondary = compositeFont.secondary instanceof Font ? ((Font) compositeFont.secondary).deriveFont(((Font) compositeFont.secondary).getSize2D() * f) : compositeFont.secondary;
        return c;
    }

    public static Object getFontMetrics(Font font) {
        return fontMetricsByKey.get(Arrays.asList((Object) font));
    }

    /** The font of the name, style and size; null without a name. */
    public static Font createFont(String text, int n, float f) {
        return text == null ? null : new Font(text, n, 1).deriveFont(f);
    }

    public static Font createComplexFont(Object value, int n, float f) {
        return value == null ? null : createFont(String.valueOf(value), n, f);
    }

    /** A composite font: the (scaled) western font first, the (scaled) asian font second. */
    public static CompositeFont createCompositeFont(Font font1, Font font2, Object value, Font font3, Font font4, Font font5) {
        CompositeFont c = new CompositeFont();
        c.primary = font4 != null ? font4 : font1;
        c.secondary = font5 != null ? font5 : font2;
        return c;
    }

    /** Records the answer {@link #getMetrics} gives for these arguments. */
    public static void putMetrics(CompositeFont compositeFont, CompositeFontMetrics compositeFontMetrics) {
        metricsByKey.put(Arrays.asList((Object) compositeFont), compositeFontMetrics);
    }

    /** Records the answer {@link #getFontMetrics} gives for these arguments. */
    public static void putFontMetrics(Font font, Object value) {
        fontMetricsByKey.put(Arrays.asList((Object) font), value);
    }
}
