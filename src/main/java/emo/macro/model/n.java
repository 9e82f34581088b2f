package emo.macro.model;

/**
 * Part of the macro model: the part n keeps the values it is given.
 */
public class n {
}
