package emo.commonkit.font;

/**
 * The class type of a7.
 */
public class a7 {
}
