package emo.commonkit.font;

import java.awt.Font;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts: the metrics factory class keeps the font values it is given.
 */
public class MetricsFactory {
    private static final Map<Object, Object> metricsByKey = new HashMap<>();

    public static Object getMetrics(Font font) {
        return metricsByKey.get(Arrays.asList((Object) font));
    }

    /** Records the answer {@link #getMetrics} gives for these arguments. */
    public static void putMetrics(Font font, Object value) {
        metricsByKey.put(Arrays.asList((Object) font), value);
    }
}
