package emo.macro.model;

/**
 * The class type of r.
 */
public class r {
}
