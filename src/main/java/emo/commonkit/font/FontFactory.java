package emo.commonkit.font;

import java.awt.Font;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts: the font factory class keeps the font values it is given.
 */
public class FontFactory {
    private static final Map<Object, Font> fontByKey = new HashMap<>();

    public static Font getFont(String text, int n, float f) {
        return fontByKey.get(Arrays.asList(text, n, f));
    }

    /** Records the answer {@link #getFont} gives for these arguments. */
    public static void putFont(String text, int n, float f, Font font) {
        fontByKey.put(Arrays.asList(text, n, f), font);
    }
}
