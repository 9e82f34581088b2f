package emo.macro.model;

/**
 * The class type of az.
 */
public class az {
}
