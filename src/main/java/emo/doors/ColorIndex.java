package emo.doors;

/**
 * The class type of ColorIndex.
 */
public class ColorIndex {
}
