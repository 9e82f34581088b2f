package emo.doors;

/**
 * The class type of BookRegistry.
 */
public class BookRegistry {
}
