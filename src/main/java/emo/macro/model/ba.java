package emo.macro.model;

/**
 * The class type of ba.
 */
public class ba {
}
