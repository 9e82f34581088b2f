package emo.doors;

/**
 * The class type of CloneableRange.
 */
public class CloneableRange {
}
