package emo.sheet;

/**
 * The class type of StyleResolver.
 */
public class StyleResolver {
}
