package emo.doors;

/**
 * The class type of ae.
 */
public class ae {
}
