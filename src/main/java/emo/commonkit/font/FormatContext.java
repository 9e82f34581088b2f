package emo.commonkit.font;

/**
 * The class type of FormatContext.
 */
public class FormatContext {
}
