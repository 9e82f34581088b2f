package emo.doors;

/**
 * The class type of d.
 */
public class d {
}
