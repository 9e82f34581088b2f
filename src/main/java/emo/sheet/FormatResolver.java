package emo.sheet;

/**
 * The class type of FormatResolver.
 */
public class FormatResolver {
}
