package emo.commonkit.font;

/**
 * The class type of GlyphConverter.
 */
public class GlyphConverter {
    public static void convert(char[] chars, int n1, int n2, int n3) {
    }
}
