package app.sheet.formula.token;

/**
 * CellCursor of the sheet (app.sheet.formula.token).
 */
public interface CellCursor {

}
