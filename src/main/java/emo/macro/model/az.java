package emo.macro.model;

/**
 * Part of the macro model: the part az keeps the values it is given.
 */
public class az {
}
