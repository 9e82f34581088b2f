package emo.doors;

/**
 * The class type of k.
 */
public class k {
}
