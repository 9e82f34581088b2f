package emo.doors;

/**
 * The interface type of CloneableObject.
 */
public interface CloneableObject {
}
