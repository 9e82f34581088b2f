package app.doors.obj;

import app.model.sheet.Workbook;

/**
 * A changing cell of a scenario: its row and column and the value the scenario gives it. An entry
 * made for undo also names the book and sheet of the cell and holds the cell's saved style as
 * its value.
 */
public class CellEntry {

    private final Workbook book;
    private final int sheetIndex;
    private final int row;
    private final int col;
    private final Object value;

    public CellEntry(int row, int col, Object value) {
        this(null, -1, row, col, value);
    }

    public CellEntry(Workbook book, int sheetIndex, int row, int col, Object value) {
        this.book = book;
        this.sheetIndex = sheetIndex;
        this.row = row;
        this.col = col;
        this.value = value;
    }

    /** The book of the cell, or null when the entry names none. */
    public Workbook getBook() {
        return book;
    }

    /** The index of the cell's sheet, or -1 when the entry names none. */
    public int getSheetIndex() {
        return sheetIndex;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public Object getValue() {
        return value;
    }
}
