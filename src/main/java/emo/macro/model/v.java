package emo.macro.model;

/**
 * The class type of v.
 */
public class v {
}
