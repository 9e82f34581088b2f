package emo.doors;

/**
 * The class type of RangeArea.
 */
public class RangeArea {
}
