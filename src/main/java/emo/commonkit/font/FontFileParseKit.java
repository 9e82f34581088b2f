package emo.commonkit.font;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts: the font file parse kit class keeps the font values it is given.
 */
public class FontFileParseKit {
    private static final Map<Object, Boolean> displayByKey = new HashMap<>();

    public static boolean canDisplay(String text, int n, char c) {
        Boolean found = displayByKey.get(Arrays.asList(text, n, c));
        return found == null ? false : found;
    }

    /** Records the answer {@link #canDisplay} gives for these arguments. */
    public static void putDisplay(String text, int n, char c, boolean flag) {
        displayByKey.put(Arrays.asList(text, n, c), flag);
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
