package emo.sheet;

/**
 * The class type of SpreadSheet.
 */
public class SpreadSheet {
}
