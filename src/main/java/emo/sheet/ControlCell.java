package emo.sheet;

/**
 * The class type of ControlCell.
 */
public class ControlCell {
}
