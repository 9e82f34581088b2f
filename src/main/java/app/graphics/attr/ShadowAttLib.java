/*
 * Answers shadow queries for a shape: size, offset, scale, alignment, blur, direction, alpha,
 * colour, transparency and palette index, each from a shared attribute library, a row and a style.
 * Every method returns zero, or null for the colour, whatever its arguments.
 */
package app.graphics.attr;

import emo.doors.ShareAttLib;
import java.awt.Color;

/**
 * Class shadow att lib used by the sheet program.
 */
public class ShadowAttLib {
    public static int getShadowSize(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    /**
     * The offset in x, like the offset in y below, is zero, so a shadow built from these values
     * sits under its shape.
     */
    public static float getShadowDx(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static float getShadowDy(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static float getShadowSx(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static float getShadowSy(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static int getShadowAlign(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static float getShadowBlur(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static float getShadowDirection(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static float getShadowAlpha(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    /**
     * Null rather than a colour comes back, so callers must test for null before drawing with it.
     */
    public static Color getShadowColor(ShareAttLib shareAttLib, int row, int style) {
        return null;
    }

    public static int getShadowTransparency(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    /**
     * The index is zero for any row and style; the arguments are not read.
     */
    public static int getPaletteIndex(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }
}
