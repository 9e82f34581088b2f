package emo.macro.model;

/**
 * Part of the macro model: the part r keeps the values it is given.
 */
public class r {
}
