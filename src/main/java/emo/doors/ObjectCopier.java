package emo.doors;

/**
 * The class type of ObjectCopier.
 */
public class ObjectCopier {
}
