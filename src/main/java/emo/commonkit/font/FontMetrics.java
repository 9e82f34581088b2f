package emo.commonkit.font;

/**
 * The class type of FontMetrics.
 */
public class FontMetrics {
}
