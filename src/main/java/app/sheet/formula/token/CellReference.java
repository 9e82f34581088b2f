package app.sheet.formula.token;

/**
 * A cell that a formula refers to, with the sheet it lies on.
 */
public class CellReference {
    public int row;
    public int column;
    /** Name of the referenced sheet, or null for the formula's own sheet. */
    public String sheetName;
    public int sheetIndex;

    public CellReference(String sheetName, int sheetIndex, int row, int column) {
        this.sheetName = sheetName;
        this.sheetIndex = sheetIndex;
        this.row = row;
        this.column = column;
    }

    public CellReference(int row, int column) {
        this(null, -1, row, column);
    }
}
