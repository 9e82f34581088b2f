package emo.macro.model;

/**
 * Part of the macro model: the part f keeps the values it is given.
 */
public class f {
}
