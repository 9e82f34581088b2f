package emo.interfaces.ss.ma;

/**
 * The class type of MValidation.
 */
public class MValidation {
}
