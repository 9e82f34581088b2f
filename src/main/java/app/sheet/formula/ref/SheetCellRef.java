package app.sheet.formula.ref;

/**
 * SheetCellRef of the sheet (app.sheet.formula.ref).
 */
public class SheetCellRef {
    private int c;
    private int r;
    private int sheetRealIndex;
    private String sheetName;
    public int row;
    public int col;
    public int sheetIndex;
    public Object bookName;

    public SheetCellRef(String sheetName, int sheetRealIndex, int r, int c) {
        this.sheetName = sheetName;
        this.sheetRealIndex = sheetRealIndex;
        this.r = r;
        this.c = c;
    }
}
