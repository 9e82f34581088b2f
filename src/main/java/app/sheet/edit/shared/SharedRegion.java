package app.sheet.edit.shared;

/**
 * SharedRegion of the sheet (app.sheet.edit.shared).
 */
public class SharedRegion {
    public int startRow;
    public int endRow;
    public int startCol;
    public int endCol;
    public Object The;
    private Object formula;
    private Object rowOrigin;
    private Object colOrigin;

    public Object getFormula() {
        return formula;
    }

    public Object getRowOrigin() {
        return rowOrigin;
    }

    public Object getColOrigin() {
        return colOrigin;
    }
}
