package emo.ss1.util;

/**
 * The class type of FormulaContexts.
 */
public class FormulaContexts {
}
