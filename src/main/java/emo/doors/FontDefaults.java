package emo.doors;

/**
 * The font defaults of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FontDefaults {
    /** The name of the font used where none is given. */
    public static final String DEFAULT_FONT_NAME = FontConstants.DEFAULT_FONT_NAME;
}
