package emo.commonkit.font;

import app.font.FontInfo;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts: the font metrics cache class keeps the font values it is given.
 */
public class FontMetricsCache {
    private static final Map<Object, Object> fontMetricsByKey = new HashMap<>();
    private final Map<Object, Object> metricsByKey = new HashMap<>();
    public static FontMetrics get(FontInfo fontInfo) {
        return null;
    }

    public static Object getFontMetrics(Font font) {
        return fontMetricsByKey.get(Arrays.asList((Object) font));
    }

    public Object getMetrics(Font font) {
        return metricsByKey.get(Arrays.asList((Object) font));
    }

    /** Records the answer {@link #getFontMetrics} gives for these arguments. */
    public static void putFontMetrics(Font font, Object value) {
        fontMetricsByKey.put(Arrays.asList((Object) font), value);
    }

    /** Records the answer {@link #getMetrics} gives for these arguments. */
    public void putMetrics(Font font, Object value) {
        metricsByKey.put(Arrays.asList((Object) font), value);
    }
}
