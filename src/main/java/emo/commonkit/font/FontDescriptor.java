package emo.commonkit.font;

/**
 * Fonts: the font descriptor class keeps the font values it is given.
 */
public class FontDescriptor {
}
