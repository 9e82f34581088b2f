package emo.macro.model;

/**
 * The class type of b7.
 */
public class b7 {
}
