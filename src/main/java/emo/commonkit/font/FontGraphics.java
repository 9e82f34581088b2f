package emo.commonkit.font;

/**
 * The class type of FontGraphics.
 */
public class FontGraphics {
}
