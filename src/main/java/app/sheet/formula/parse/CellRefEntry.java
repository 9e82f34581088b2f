package app.sheet.formula.parse;

/**
 * CellRefEntry of the sheet (app.sheet.formula.parse).
 */
public class CellRefEntry {
    private Object p5;
    private Object p4;
    private Object p3;
    private Object p2;
    private int sheetIndex;
    private String bookName;
    public Object Returns;
    private int ownerRow;
    private int ownerCol;
    private int kind;
    private int row;
    private int col;
    private int endRow;
    private int endCol;

    public CellRefEntry(String bookName, int sheetIndex, Object p2, Object p3, Object p4, Object p5) {
        this.bookName = bookName;
        this.sheetIndex = sheetIndex;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
        this.p5 = p5;
    }

    public void setRow(int p0) {
        this.row = p0;
    }

    public void setCol(int p0) {
        this.col = p0;
    }

    public void setEndRow(int p0) {
        this.endRow = p0;
    }

    public void setEndCol(int p0) {
        this.endCol = p0;
    }

    public int getOwnerRow() {
        return ownerRow;
    }

    public int getOwnerCol() {
        return ownerCol;
    }

    public int getKind() {
        return kind;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndCol() {
        return endCol;
    }
}
