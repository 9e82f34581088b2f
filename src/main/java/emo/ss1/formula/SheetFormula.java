package emo.ss1.formula;

import app.model.sheet.Formula;

/**
 * The class type of SheetFormula.
 */
public class SheetFormula extends Formula {
}
