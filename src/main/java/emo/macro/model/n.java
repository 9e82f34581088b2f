package emo.macro.model;

/**
 * The class type of n.
 */
public class n {
}
