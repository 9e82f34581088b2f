package emo.ss1.formula;

/**
 * The class type of SheetFormula.
 */
public class SheetFormula {
}
