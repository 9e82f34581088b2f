package app.chart.helper;

import java.awt.Color;

/**
 * Text helpers of the chart data code: a buffer shared by the text builders (cleared before each
 * use) and the test for fill colours that print dithered (not in the basic colour palette).
 */
public class StringHelper {

    /** Shared buffer; each user clears it first and copies it out at the end. */
    public static final StringBuffer BUFFER = new StringBuffer();

    private static final int[] PALETTE_LEVELS = {0x00, 0x80, 0xC0, 0xFF};

    /** True when the colour is not made of the basic palette levels (0, 128, 192, 255). */
    public static boolean isDitheredColor(Object color) {
        if (!(color instanceof Color)) {
            return false;
        }
        Color c = (Color) color;
        return !isLevel(c.getRed()) || !isLevel(c.getGreen()) || !isLevel(c.getBlue());
    }

    private static boolean isLevel(int v) {
        for (int l : PALETTE_LEVELS) {
            if (l == v) {
                return true;
            }
        }
        return false;
    }
}
