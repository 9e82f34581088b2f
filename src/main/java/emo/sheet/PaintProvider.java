package emo.sheet;

/**
 * The class type of PaintProvider.
 */
public class PaintProvider {
}
