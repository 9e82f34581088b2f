package emo.doors;

/**
 * The class type of ShareAttLib.
 */
public class ShareAttLib extends AttributeLibrary {
}
