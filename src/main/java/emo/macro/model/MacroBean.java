package emo.macro.model;

/**
 * Part of the macro model: the macro bean class keeps the values it is given.
 */
public class MacroBean {
}
