package emo.commonkit.font;

/**
 * Fonts: the composite font metrics class keeps the font values it is given.
 */
public class CompositeFontMetrics {
    public FontPartMetrics primary;
    public FontPartMetrics secondary;

    public CompositeFontMetrics() {
    }

    /** The metrics of both fonts of the composite font. */
    public CompositeFontMetrics(CompositeFont font) {
        this.primary = new FontPartMetrics(font.primary != null ? font.primary.font : font);
        this.secondary = new FontPartMetrics(font.secondary != null ? font.secondary.font : font);
    }
}
