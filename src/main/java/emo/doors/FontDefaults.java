package emo.doors;

/**
 * The class type of FontDefaults.
 */
public class FontDefaults {
    public static final int DEFAULT_FONT_NAME = 1;
}
