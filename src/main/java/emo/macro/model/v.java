package emo.macro.model;

/**
 * Part of the macro model: the part v keeps the values it is given.
 */
public class v {
}
