/*
 * An undo change keeping a temporary workbook, handed to its constructor, for a conditional format
 * edit.
 */
package app.sheet.edit.undo;

import app.model.sheet.Workbook;
import emo.doors.undo.Change;

/**
 * ConditionalFormatEdit of the sheet (app.sheet.edit.undo).
 */
public class ConditionalFormatEdit extends Change {
    private Workbook tempBook;

    public ConditionalFormatEdit(Workbook tempBook) {
        this.tempBook = tempBook;
    }
}
