package emo.doors;

/**
 * The interface type of Disposable.
 */
public interface Disposable {
    default void dispose() {
    }
}
