package emo.doors;

/**
 * The class type of BaseObject.
 */
public class BaseObject {
}
