package emo.commonkit.font;

/**
 * The class type of CompositeFont.
 */
public class CompositeFont {
    public Object primary;
    public Object secondary;
}
