package emo.commonkit.font;

/**
 * Fonts: the composite font metrics class keeps the font values it is given.
 */
public class CompositeFontMetrics {
    public Object primary;
    public Object secondary;
}
