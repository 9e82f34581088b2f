package emo.commonkit.font;

/**
 * The class type of FontFileParseKit.
 */
public class FontFileParseKit {
    public static boolean canDisplay(String text, int n, char c) {
        return false;
    }
}
