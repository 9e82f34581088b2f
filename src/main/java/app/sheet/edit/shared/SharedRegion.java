package app.sheet.edit.shared;

import app.model.sheet.Formula;
/**
 * SharedRegion of the sheet (app.sheet.edit.shared).
 */
public class SharedRegion {
    public int startRow;
    public int endRow;
    public int startCol;
    public int endCol;
    private Formula formula;

    public Formula getFormula() {
        return formula;
    }
}
