package emo.ss1.e;

/**
 * The class type of c.
 */
public class c {
}
