package emo.macro.model;

/**
 * Part of the macro model: the part ay keeps the values it is given.
 */
public class ay {
}
