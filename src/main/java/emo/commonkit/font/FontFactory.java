package emo.commonkit.font;

import java.awt.Font;

/**
 * The class type of FontFactory.
 */
public class FontFactory {
    public static Font getFont(String text, int n, float f) {
        return null;
    }
}
