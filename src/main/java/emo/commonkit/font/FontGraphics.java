package emo.commonkit.font;

/**
 * Fonts: the font graphics interface keeps the font values it is given.
 */
public interface FontGraphics {
}
