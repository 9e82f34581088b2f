/*
 * An undo change holding the workbook it was made for, set once by its constructor.
 */
package app.sheet.edit.undo;

import app.model.sheet.Workbook;
import emo.doors.undo.Change;

/**
 * BookStateEdit of the sheet (app.sheet.edit.undo).
 */
public class BookStateEdit extends Change {
    private Workbook book;

    public BookStateEdit(Workbook book) {
        this.book = book;
    }
}
