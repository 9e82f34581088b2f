package app.style.color;

import java.awt.Color;

/**
 * Class color palette used by the sheet program.
 */
public class ColorPalette {
    public static Object[] colors;

    public Color getColor(int algIdx) {
        return null;
    }
}
