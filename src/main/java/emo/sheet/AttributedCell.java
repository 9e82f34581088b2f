package emo.sheet;

/**
 * The class type of AttributedCell.
 */
public class AttributedCell {
}
