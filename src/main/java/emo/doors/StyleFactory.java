package emo.doors;

/**
 * The class type of StyleFactory.
 */
public class StyleFactory {
}
