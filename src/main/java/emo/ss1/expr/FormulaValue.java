package emo.ss1.expr;

/**
 * The formula value of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FormulaValue {
    public int state;
}
