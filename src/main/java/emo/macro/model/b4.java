package emo.macro.model;

/**
 * The class type of b4.
 */
public class b4 {
}
