package app.sheet.calc.formula;

import app.ref.CellRef;

/**
 * A changed cell to be computed again, named by its book id, sheet index, row and column.
 */
public class ClipPasteHelper extends CellRef {
    private final String bookId;

    public ClipPasteHelper(Object bookId, Object sheetIndex, int row, int col) {
        this.bookId = String.valueOf(bookId);
        this.sheetIndex = sheetIndex instanceof Number ? ((Number) sheetIndex).intValue() : -1;
        this.row = row;
        this.column = col;
        this.row1 = row;
        this.row2 = row;
        this.col1 = col;
        this.col2 = col;
    }

    public String getBookId() {
        return bookId;
    }
}
