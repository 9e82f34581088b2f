package app.sheet.formula.graph.token;

/**
 * RefToken of the sheet (app.sheet.formula.graph.token).
 */
public class RefToken {
    private int bookName;
    private int sheetIndex;
    private int row;
    private int column;

    public int getBookName() {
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
