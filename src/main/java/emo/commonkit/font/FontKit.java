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

    /** The metrics of a composite font (measured when none were recorded for it). */
    public static CompositeFontMetrics getMetrics(CompositeFont compositeFont) {
        CompositeFontMetrics m = metricsByKey.get(Arrays.asList((Object) compositeFont));
        return m != null ? m : new CompositeFontMetrics(compositeFont);
    }

    /** The composite font with both of its fonts scaled by f. */
    public static CompositeFont scaleFont(CompositeFont compositeFont, float f) {
        CompositeFont c = new CompositeFont();
        c.primary = compositeFont.primary == null || compositeFont.primary.font == null ? compositeFont.primary
                : new FontPart(compositeFont.primary.font.deriveFont(compositeFont.primary.font.getSize2D() * f));
        c.secondary = compositeFont.secondary == null || compositeFont.secondary.font == null ? compositeFont.secondary
                : new FontPart(compositeFont.secondary.font.deriveFont(compositeFont.secondary.font.getSize2D() * f));
        return c;
    }

    /** The metrics recorded for the font, else the metrics of the default toolkit. */
    public static java.awt.FontMetrics getFontMetrics(Font font) {
        Object m = fontMetricsByKey.get(Arrays.asList((Object) font));
        return m instanceof java.awt.FontMetrics ? (java.awt.FontMetrics) m
                : java.awt.Toolkit.getDefaultToolkit().getFontMetrics(font);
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
        c.primary = new FontPart(font4 != null ? font4 : font1);
        c.secondary = new FontPart(font5 != null ? font5 : font2);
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
