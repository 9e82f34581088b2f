package emo.commonkit.font;

/**
 * The class type of FontState.
 */
public class FontState {
    public static boolean modified;
}
