package emo.doors;

/**
 * The font defaults of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FontDefaults {
    public static final int DEFAULT_FONT_NAME = 1;
}
