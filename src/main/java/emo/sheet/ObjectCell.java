package emo.sheet;

/**
 * The class type of ObjectCell.
 */
public class ObjectCell {
}
