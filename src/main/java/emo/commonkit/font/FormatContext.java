package emo.commonkit.font;

/**
 * Fonts: the format context class keeps the font values it is given.
 */
public class FormatContext {
}
