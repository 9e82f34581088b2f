package emo.commonkit.font;

import app.font.FontInfo;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * The class type of FontMetricsCache.
 */
public class FontMetricsCache {
    public static FontMetrics get(FontInfo fontInfo) {
        return null;
    }

    public static Object getFontMetrics(Font font) {
        return null;
    }

    public Object getMetrics(Font font) {
        return null;
    }
}
