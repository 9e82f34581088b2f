package emo.macro.model;

/**
 * Part of the macro model: the part b7 keeps the values it is given.
 */
public class b7 {
}
