package emo.commonkit.font;

import emo.doors.FontConstants;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Font metrics by font, made once and kept: the text layout's {@link FontMetrics} and the Java
 * font system's metrics that dialogs use to size their controls.
 */
public class FontMetricsCache {
    private static final Map<Font, FontMetrics> LAYOUT = new ConcurrentHashMap<>();
    private static final Map<Font, java.awt.FontMetrics> AWT = new ConcurrentHashMap<>();

    /**
     * The layout metrics of a font. A font description that is not a {@link Font} (a cell's font
     * information) is measured in the default font.
     */
    public static FontMetrics get(Object font) {
        Font f = font instanceof Font ? (Font) font : FontConstants.getDefaultFont();
        return LAYOUT.computeIfAbsent(f, FontMetrics::new);
    }

    public static java.awt.FontMetrics getFontMetrics(Font font) {
        Font f = font == null ? FontConstants.getDefaultFont() : font;
        return AWT.computeIfAbsent(f, key -> {
            Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
            try {
                return g.getFontMetrics(key);
            } finally {
                g.dispose();
            }
        });
    }

    public static java.awt.FontMetrics getMetrics(Font font) {
        return getFontMetrics(font);
    }
}
