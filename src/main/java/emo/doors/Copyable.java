package emo.doors;

/**
 * The interface type of Copyable.
 */
public interface Copyable {
    default Object clone() {
        return null;
    }
}
