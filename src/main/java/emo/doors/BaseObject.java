package emo.doors;

/**
 * The interface type of BaseObject.
 */
public interface BaseObject {
    default Object clone() {
        return null;
    }
}
