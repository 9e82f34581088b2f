package app.sheet.formula.ref;

/**
 * A cell that a formula refers to, with the book (or sheet) name and sheet index it lies on (the
 * cell of a reference as a move reads it: a CellRef).
 */
public class SheetCellRef extends app.ref.CellRef {
    /** Name of the book or sheet the cell is named through. */
    public Object bookName;
    public int sheetIndex;
    public int row;
    public int col;

    public SheetCellRef(String bookName, int sheetIndex, int row, int col) {
        this.bookName = bookName;
        this.sheetIndex = sheetIndex;
        this.row = row;
        this.col = col;
        app.ref.CellRef ref = this;
        ref.bookName = bookName;
        ref.sheetIndex = sheetIndex;
        ref.row = row;
        ref.column = col;
    }

    @Override
    public String toString() {
        return bookName + "[" + sheetIndex + "]!" + row + "," + col;
    }
}
