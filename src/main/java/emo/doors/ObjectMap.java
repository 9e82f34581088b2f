package emo.doors;

/**
 * The class type of ObjectMap.
 */
public class ObjectMap {
}
