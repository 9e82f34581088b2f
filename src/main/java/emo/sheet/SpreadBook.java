package emo.sheet;

/**
 * The class type of SpreadBook.
 */
public class SpreadBook {
}
