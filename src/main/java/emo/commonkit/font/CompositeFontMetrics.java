package emo.commonkit.font;

/**
 * The class type of CompositeFontMetrics.
 */
public class CompositeFontMetrics {
    public Object primary;
    public Object secondary;
}
