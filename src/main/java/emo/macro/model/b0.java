package emo.macro.model;

/**
 * The class type of b0.
 */
public class b0 {
}
