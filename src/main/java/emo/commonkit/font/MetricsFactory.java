package emo.commonkit.font;

/**
 * The class type of MetricsFactory.
 */
public class MetricsFactory {
}
