package emo.doors;

/**
 * The interface type of StorableObject.
 */
public interface StorableObject {
}
