package emo.sheet;

/**
 * The class type of SheetBoundCell.
 */
public class SheetBoundCell {
}
