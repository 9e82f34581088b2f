package emo.commonkit.font;

/**
 * The class type of FontFactory.
 */
public class FontFactory {
}
