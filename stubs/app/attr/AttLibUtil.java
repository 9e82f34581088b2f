/*
 * Each method ignores its library, row and column and returns a fixed value: 0 or 0f for numbers,
 * false for hasFill and isFillDisabled, and null for the three array getters.
 */
package app.attr;

import emo.doors.ShareAttLib;

/**
 * Reads the drawing attributes of a shape (fill, gradient, picture crop, arrows ...) from the
 * shared attribute library, by attribute row and library column.
 * <p>
 * Stand-in for the office attribute library: the library keeps no shape attributes in this
 * program, so every attribute reads as its default (no fill, no picture).
 */
public class AttLibUtil {

    public static int getPathType(ShareAttLib shareAttLib, int row, int column) {
        return 0;
    }

    public static int getFlag(ShareAttLib shareAttLib, int row, int column) {
        return 0;
    }

    public static int getFillType(ShareAttLib shareAttLib, int row, int column) {
        return 0;
    }

    public static boolean hasFill(ShareAttLib shareAttLib, int row, int column) {
        return false;
    }

    public static boolean isFillDisabled(ShareAttLib shareAttLib, int row, int column) {
        return false;
    }

    public static int[] getColors(ShareAttLib shareAttLib, int row, int column) {
        return null;
    }

    public static float[] getPositions(ShareAttLib shareAttLib, int row, int column) {
        return null;
    }

    public static int[] getAlphas(ShareAttLib shareAttLib, int row, int column) {
        return null;
    }

    public static int getArrowIndex(ShareAttLib shareAttLib, int row, int column) {
        return 0;
    }

    public static int getAngle(ShareAttLib shareAttLib, int row, int column) {
        return 0;
    }

    public static float getCropLeft(ShareAttLib shareAttLib, int row, int column) {
        return 0f;
    }

    public static float getCropTop(ShareAttLib shareAttLib, int row, int column) {
        return 0f;
    }

    public static float getCropRight(ShareAttLib shareAttLib, int row, int column) {
        return 0f;
    }

    public static float getCropBottom(ShareAttLib shareAttLib, int row, int column) {
        return 0f;
    }

    public static float getOffsetLeft(ShareAttLib shareAttLib, int row, int column) {
        return 0f;
    }

    public static float getOffsetTop(ShareAttLib shareAttLib, int row, int column) {
        return 0f;
    }

    public static float getOffsetRight(ShareAttLib shareAttLib, int row, int column) {
        return 0f;
    }

    public static float getOffsetBottom(ShareAttLib shareAttLib, int row, int column) {
        return 0f;
    }

    public static int getFlipType(ShareAttLib shareAttLib, int row, int column) {
        return 0;
    }

    public static int getTileAlign(ShareAttLib shareAttLib, int row, int column) {
        return 0;
    }

    public static int getAlpha(ShareAttLib shareAttLib, int row, int column) {
        return 0;
    }

    public static int getImageType(ShareAttLib shareAttLib, int row, int column) {
        return 0;
    }

    public static int getImageId(ShareAttLib shareAttLib, int row, int column) {
        return 0;
    }

    public static int getImageIdRaw(ShareAttLib shareAttLib, int row, int column) {
        return 0;
    }
}
