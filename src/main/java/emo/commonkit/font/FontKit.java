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

    public CompositeFont scaleFont(CompositeFont compositeFont, float f) {
        return null;
    }

    public static Object getFontMetrics(Font font) {
        return fontMetricsByKey.get(Arrays.asList((Object) font));
    }

    public Font createFont(String text, int n, float f) {
        return null;
    }

    public Font createComplexFont(Object value, int n, float f) {
        return null;
    }

    public CompositeFont createCompositeFont(Font font1, Font font2, Object value, Font font3, Font font4, Font font5) {
        return null;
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
