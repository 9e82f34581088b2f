package app.cell;

import app.model.sheet.Workbook;
import emo.doors.DocumentModel;

/**
 * A cell value that stands for a reference to another cell, kept as the cell's position and an
 * id. {@link #resolve} turns it into the referenced cell's value.
 */
public class IndexedRange implements Cloneable {

    private static int lastId;

    private final int row;
    private final int col;
    private final int id;

    public IndexedRange(int row, int col) {
        this.row = row;
        this.col = col;
        synchronized (IndexedRange.class) {
            this.id = ++lastId;
        }
    }

    /** A copy of this value (same cell and id). */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getId() {
        return id;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return col;
    }

    /** The value of the referenced cell on the document's active sheet, or this value when unknown. */
    public Object resolve(Object document) {
        if (document instanceof DocumentModel) {
            Workbook book = ((DocumentModel) document).getWorkbook();
            if (book != null && book.getActiveSheet() != null) {
                return book.getActiveSheet().getCellValue(row, col);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "R" + (row + 1) + "C" + (col + 1);
    }

    /** The reference as text (R1C1 form). */
    public String getText(Object numberContext) {
        return toString();
    }

    /** The same reference bound to another document (the position is kept). */
    public IndexedRange rebind(Object document) {
        return new IndexedRange(row, col);
    }

    public IndexedRange copyFor(Object document) {
        return rebind(document);
    }
}
