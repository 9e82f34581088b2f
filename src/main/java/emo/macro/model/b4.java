package emo.macro.model;

/**
 * Part of the macro model: the part b4 keeps the values it is given.
 */
public class b4 {
}
