package emo.doors;

/**
 * The class type of u.
 */
public class u {
}
