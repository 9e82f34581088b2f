package emo.doors;

/**
 * The class type of t.
 */
public class t {
}
