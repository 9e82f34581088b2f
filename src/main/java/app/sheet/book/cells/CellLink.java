/*
 * Holds the book id, sheet id, row and column that locate one cell, all set once by the
 * constructor.
 */
package app.sheet.book.cells;

/**
 * CellLink of the sheet (app.sheet.book.cells).
 */
public class CellLink {
    private int column;
    private int row;
    private Object sheetId;
    private Object bookId;

    public CellLink(Object bookId, Object sheetId, int row, int column) {
        this.bookId = bookId;
        this.sheetId = sheetId;
        this.row = row;
        this.column = column;
    }
}
