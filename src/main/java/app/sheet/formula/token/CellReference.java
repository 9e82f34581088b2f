package app.sheet.formula.token;

/**
 * CellReference of the sheet (app.sheet.formula.token).
 */
public class CellReference {
    public int row;
    public int column;
    public int sheetName;
    public int sheetIndex;
    public int For;
}
