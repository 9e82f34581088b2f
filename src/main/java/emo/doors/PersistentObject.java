package emo.doors;

/**
 * The interface type of PersistentObject.
 */
public interface PersistentObject {
}
