package emo.macro.model;

/**
 * The class type of b2.
 */
public class b2 {
}
