package b.util;

import java.awt.Color;

/**
 * Small helpers for showing values on screen.
 */
public class DisplayUtil {

    private DisplayUtil() {
    }

    /** The colour with the given red, green and blue parts, each 0 to 255. */
    public static Color rgb(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    /** The text shown for a 1-based list index. */
    public static String indexText(int index) {
        return Integer.toString(index);
    }
}
