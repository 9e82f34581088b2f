package app.sheet.edit.shared;

/**
 * SharedRegion of the sheet (app.sheet.edit.shared).
 */
public class SharedRegion {
    public int startRow;
    public int endRow;
    public int startCol;
    public int endCol;
    private Object formula;

    public Object getFormula() {
        return formula;
    }
}
