package emo.doors;

/**
 * The interface type of Storable.
 */
public interface Storable {
}
