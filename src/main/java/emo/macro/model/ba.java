package emo.macro.model;

/**
 * Part of the macro model: the part ba keeps the values it is given.
 */
public class ba {
}
