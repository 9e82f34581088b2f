package emo.doors;

/**
 * The class type of SolidObject.
 */
public class SolidObject {
}
