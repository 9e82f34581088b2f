package emo.sheet;

/**
 * The class type of ExtendedCell.
 */
public class ExtendedCell {
}
