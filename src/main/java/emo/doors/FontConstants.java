package emo.doors;

import java.awt.Font;

/**
 * The class type of FontConstants.
 */
public class FontConstants {
    public static Object maxColumn;
    public static int maxRow;
    public static final int ROW_LIMIT = 1;
    public static final int COLUMN_LIMIT = 2;
    public static final int LABEL_FONT = 3;
    public static final int LABEL_FONT_SIZE = 4;
    public static Font DEFAULT_FONT;
    public static Object defaultEastAsianFont;
    public static Object defaultLatinFont;
    public static final int SCALE = 5;
    public static String DEFAULT_FONT_NAME;
    public static String DEFAULT_FONT_FAMILY;
    public static float DEFAULT_FONT_SIZE;
    public static final int MAX_ROW = 6;
    public static final int MAX_COLUMN = 7;
    public static int defaultColumns;
    public static int widthScale;
    public static float defaultScale;
    public static String defaultFontName;
    public static String firstLabel;
    public static String secondLabel;
    public static Font titleFont;
    public static Font cellFont;
    private static Font defaultFont;

    public static boolean isMode(int n1, int n2, Object value) {
        return false;
    }

    public static Font getDefaultFont() {
        return defaultFont;
    }
}
