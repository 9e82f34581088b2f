package emo.interfaces.ss.ma;

/**
 * The m validation class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public class MValidation {
}
