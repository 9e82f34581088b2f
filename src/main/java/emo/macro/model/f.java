package emo.macro.model;

/**
 * The class type of f.
 */
public class f {
}
