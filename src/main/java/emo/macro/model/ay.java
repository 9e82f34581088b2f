package emo.macro.model;

/**
 * The class type of ay.
 */
public class ay {
}
