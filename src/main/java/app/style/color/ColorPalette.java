package app.style.color;

import java.awt.Color;

/**
 * Class color palette used by the sheet program.
 */
public class ColorPalette {
    /** The 40 colours of the colour menus, row by row (five rows of eight). */
    public static Color[] colors = {
        new Color(0x000000), new Color(0x993300), new Color(0x333300), new Color(0x003300),
        new Color(0x003366), new Color(0x000080), new Color(0x333399), new Color(0x333333),
        new Color(0x800000), new Color(0xFF6600), new Color(0x808000), new Color(0x008000),
        new Color(0x008080), new Color(0x0000FF), new Color(0x666699), new Color(0x808080),
        new Color(0xFF0000), new Color(0xFF9900), new Color(0x99CC00), new Color(0x339966),
        new Color(0x33CCCC), new Color(0x3366FF), new Color(0x800080), new Color(0x969696),
        new Color(0xFF00FF), new Color(0xFFCC00), new Color(0xFFFF00), new Color(0x00FF00),
        new Color(0x00FFFF), new Color(0x00CCFF), new Color(0x993366), new Color(0xC0C0C0),
        new Color(0xFF99CC), new Color(0xFFCC99), new Color(0xFFFF99), new Color(0xCCFFCC),
        new Color(0xCCFFFF), new Color(0x99CCFF), new Color(0xCC99FF), new Color(0xFFFFFF)
    };

    public Color getColor(int algIdx) {
        return algIdx >= 0 && algIdx < colors.length ? colors[algIdx] : null;
    }

    /** The index of the colour in the palette, or -1 when it is not there. */
    public int indexOf(Color color) {
        for (int i = 0; color != null && i < colors.length; i++) {
            if (colors[i].equals(color)) {
                return i;
            }
        }
        return -1;
    }
}
