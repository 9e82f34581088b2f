package emo.doors;

import java.awt.Font;

/**
 * The sheet limits and the default fonts and scales that the sheet, its layout and its dialogs
 * share. Row and column limits are those of a sheet of 1,048,576 rows and 16,384 columns (the
 * last column index, 16383, is the one the paste code clamps to); the default fonts are the
 * logical Java fonts, since the program ships no fonts of its own.
 */
public class FontConstants {
    /** Index of the last row of a sheet. */
    public static int maxRow = 1048575;
    /** Index of the last column of a sheet. */
    public static Integer maxColumn = 16383;
    public static final int MAX_ROW = 1048575;
    public static final int MAX_COLUMN = 16383;
    /** Number of rows of a sheet: loops over rows stop before it. */
    public static final int ROW_LIMIT = 1048576;
    /** Number of columns of a sheet: loops over columns stop before it. */
    public static final int COLUMN_LIMIT = 16384;
    /** Number of columns a new sheet shows. */
    public static int defaultColumns = 256;

    public static final String DEFAULT_FONT_NAME = Font.DIALOG;
    public static final String DEFAULT_FONT_FAMILY = Font.SANS_SERIF;
    public static final float DEFAULT_FONT_SIZE = 11f;
    public static final Font DEFAULT_FONT = new Font(DEFAULT_FONT_NAME, Font.PLAIN, (int) DEFAULT_FONT_SIZE);
    /** Font name and size of the row and column labels. */
    public static final String LABEL_FONT = Font.DIALOG;
    public static final int LABEL_FONT_SIZE = 10;
    public static String defaultFontName = DEFAULT_FONT_NAME;
    public static String defaultEastAsianFont = Font.DIALOG;
    public static String defaultLatinFont = Font.SANS_SERIF;
    public static Font titleFont = new Font(DEFAULT_FONT_NAME, Font.BOLD, 12);
    public static Font cellFont = DEFAULT_FONT;
    /** Labels of the first and second axis of a new chart. */
    public static String firstLabel = "";
    public static String secondLabel = "";

    /** Screen scale of the sheet: pixels per point at 100%. */
    public static final int SCALE = 1;
    public static float defaultScale = 1f;
    /** Pixels per character unit of a column width. */
    public static float widthScale = 7f;

    private static Font defaultFont = DEFAULT_FONT;
    private static int mode;

    /** The font used where a cell or a printout names none. */
    public static Font getDefaultFont() {
        return defaultFont;
    }

    public static void setDefaultFont(Font font) {
        defaultFont = font == null ? DEFAULT_FONT : font;
    }

    /**
     * Whether the program runs in the given mode. The mode is a set of flags ({@link #setMode});
     * {@code kind} 1 asks whether flag {@code flag} (a bit index) is on, any other kind whether no
     * flag is on. {@code context} is the document asked about; the mode is program-wide.
     */
    public static boolean isMode(int kind, int flag, Object context) {
        return kind == 1 ? (mode & (1 << flag)) != 0 : mode == 0;
    }

    public static void setMode(int flags) {
        mode = flags;
    }
}
