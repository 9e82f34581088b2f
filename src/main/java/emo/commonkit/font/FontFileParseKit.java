package emo.commonkit.font;


/**
 * Fonts: the font file parse kit class keeps the font values it is given.
 */
public class FontFileParseKit {

    public static boolean canDisplay(String text, int n, char c) {
        return new java.awt.Font(text, n, 12).canDisplay(c);
    }

    /** Whether text in the font needs extra line room (math, symbol and emoji fonts draw outside the usual ascent). */
    public static boolean isAddSpecialHeightFont(String fontName) {
        if (fontName == null) {
            return false;
        }
        String n = fontName.toLowerCase();
        return n.contains("math") || n.contains("symbol") || n.contains("emoji");
    }
}
