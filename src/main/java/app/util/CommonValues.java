package app.util;

/**
 * Class common values used by the sheet program.
 */
public class CommonValues {
    public static final int EMPTY = 4842;

}
