package emo.commonkit.font;

/**
 * Fonts: the composite font class keeps the font values it is given.
 */
public class CompositeFont {
    public Object primary;
    public Object secondary;
}
