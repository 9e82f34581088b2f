package emo.commonkit.font;

/**
 * Fonts: the font state class keeps the font values it is given.
 */
public class FontState {
    public static boolean modified;
}
