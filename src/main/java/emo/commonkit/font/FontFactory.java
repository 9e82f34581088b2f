package emo.commonkit.font;

import java.awt.Font;

/**
 * Fonts: the font factory class keeps the font values it is given.
 */
public class FontFactory {

    public static Font getFont(String text, int n, float f) {
        return new Font(text, n, Math.round(f)).deriveFont(f);
    }

}
