package emo.commonkit.font;

import app.text.render.TextRenderContext;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Widths of text in a font, as the text layout measures them: the width of a string or a
 * character, with fractional widths when asked. Measured with the Java font system on an
 * off-screen image, so it works without a screen.
 */
public class FontMetrics {
    private final Font font;
    private final java.awt.FontMetrics whole;
    private final java.awt.FontMetrics fractional;

    public FontMetrics(Font font) {
        this.font = font;
        this.whole = metrics(font, false);
        this.fractional = metrics(font, true);
    }

    private static java.awt.FontMetrics metrics(Font font, boolean fractionalWidths) {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, fractionalWidths
                    ? RenderingHints.VALUE_FRACTIONALMETRICS_ON : RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
            return g.getFontMetrics(font);
        } finally {
            g.dispose();
        }
    }

    public Font getFont() {
        return font;
    }

    private java.awt.FontMetrics pick(Object fractionalWidths) {
        return Boolean.TRUE.equals(fractionalWidths) ? fractional : whole;
    }

    /** Width of a string; {@code fractionalWidths} true asks for fractional widths. */
    public float stringWidth(String text, TextRenderContext context, Object fractionalWidths, Object style) {
        if (text == null || text.isEmpty()) {
            return 0f;
        }
        return (float) font.getStringBounds(text, pick(fractionalWidths).getFontRenderContext()).getWidth();
    }

    public float charWidth(char c, TextRenderContext context, Object fractionalWidths, Object style) {
        return stringWidth(String.valueOf(c), context, fractionalWidths, style);
    }

    public int getHeight() {
        return whole.getHeight();
    }

    public int getAscent() {
        return whole.getAscent();
    }
}
