package app.sheet.formula.graph.token;

/**
 * A cell reference of a formula with the book and sheet it points into (the cell a formula refers
 * to, as ReferenceUtil reads it: a SheetCellRef).
 */
public class RefToken extends app.sheet.formula.ref.SheetCellRef {
    private final String bookName;
    private final int sheetIndex;
    private final int row;
    private final int column;

    public RefToken(String bookName, int sheetIndex, int row, int column) {
        super(bookName, sheetIndex, row, column);
        this.bookName = bookName;
        this.sheetIndex = sheetIndex;
        this.row = row;
        this.column = column;
    }

    public String getBookName() {
        return bookName;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
