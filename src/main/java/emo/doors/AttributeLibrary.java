package emo.doors;

/**
 * The class type of AttributeLibrary.
 */
public class AttributeLibrary {
}
