package emo.sheet;

/**
 * The class type of SpecialCell.
 */
public class SpecialCell {
}
