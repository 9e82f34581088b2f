package emo.ss1.expr;

/**
 * The class type of FormulaValue.
 */
public class FormulaValue {
    public int state;
}
