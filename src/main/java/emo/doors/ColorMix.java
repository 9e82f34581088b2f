package emo.doors;

/**
 * The class type of ColorMix.
 */
public class ColorMix {
}
