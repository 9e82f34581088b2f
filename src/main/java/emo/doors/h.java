package emo.doors;

/**
 * The class type of h.
 */
public class h {
}
