package emo.ss1.formula;

import app.model.sheet.Formula;

/**
 * The sheet formula of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetFormula extends Formula {
}
