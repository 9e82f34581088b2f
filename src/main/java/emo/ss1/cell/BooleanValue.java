package emo.ss1.cell;

/**
 * The class type of BooleanValue.
 */
public class BooleanValue {
}
