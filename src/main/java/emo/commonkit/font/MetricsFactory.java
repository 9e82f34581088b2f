package emo.commonkit.font;

import java.awt.Font;

/**
 * The class type of MetricsFactory.
 */
public class MetricsFactory {
    public static Object getMetrics(Font font) {
        return null;
    }
}
