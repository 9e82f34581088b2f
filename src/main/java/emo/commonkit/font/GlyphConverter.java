package emo.commonkit.font;

/**
 * Fonts: the glyph converter class keeps the font values it is given.
 */
public class GlyphConverter {
    public static void convert(char[] chars, int offset, int length, int flags) {
    }
}
