package app.sheet.formula.recalc;

/**
 * RecalcCell of the sheet (app.sheet.formula.recalc).
 */
public interface RecalcCell {

}
