package emo.commonkit.font;

import java.awt.Font;

/**
 * Fonts: the font kit class keeps the font values it is given.
 */
public class FontKit {

    /** The metrics of a composite font, measured. */
    public static CompositeFontMetrics getMetrics(CompositeFont compositeFont) {
        return new CompositeFontMetrics(compositeFont);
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

    /** The metrics of the font, from the default toolkit. */
    public static java.awt.FontMetrics getFontMetrics(Font font) {
        return java.awt.Toolkit.getDefaultToolkit().getFontMetrics(font);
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

}
