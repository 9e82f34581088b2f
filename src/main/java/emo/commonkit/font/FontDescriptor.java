package emo.commonkit.font;

/**
 * The class type of FontDescriptor.
 */
public class FontDescriptor {
}
