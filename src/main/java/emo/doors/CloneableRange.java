package emo.doors;

/**
 * The interface type of CloneableRange.
 */
public interface CloneableRange {
    default void clone() {
    }
}
