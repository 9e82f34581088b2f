package emo.commonkit.font;

/**
 * Fonts: the part a7 keeps the font values it is given.
 */
public class a7 {
}
