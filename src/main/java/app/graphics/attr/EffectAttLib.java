/*
 * Answers effect queries for a shape's reflection, glow and soft edge, each taking a shared
 * attribute library, a row and a style. Every method here returns zero, or null for the glow
 * colour, whatever its arguments.
 */
package app.graphics.attr;

import emo.doors.ShareAttLib;
import java.awt.Color;

/**
 * Class effect att lib used by the sheet program.
 */
public class EffectAttLib {
    /**
     * None of the arguments is read, so a null library or any row and style gives a size of zero.
     */
    public static int getReflectSize(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static int getGlowSize(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static int getSoftEdgeSize(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static float getSoftEdgeRadius(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static float getGlowRadius(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    /**
     * The colour is null, not a default colour, so a caller that draws the glow must check for
     * null first.
     */
    public static Color getGlowColor(ShareAttLib shareAttLib, int row, int style) {
        return null;
    }

    public static int getGlowTransparency(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static int getReflectStartAlpha(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    /**
     * The distance and the blur radius below are zero as floats, so a reflection drawn from them
     * has no offset.
     */
    public static float getReflectDistance(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static float getReflectBlurRadius(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }

    public static float getReflectEndAlpha(ShareAttLib shareAttLib, int row, int style) {
        return 0;
    }
}
