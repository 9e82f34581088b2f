package emo.sheet;

/**
 * The class type of ColorTable.
 */
public class ColorTable {
}
