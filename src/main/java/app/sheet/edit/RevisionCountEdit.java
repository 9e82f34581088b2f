/*
 * An undoable change holding a workbook and an edit count; undo and redo are the ones inherited
 * from Change.
 */
package app.sheet.edit;

import app.model.sheet.Workbook;
import emo.doors.undo.Change;

/**
 * RevisionCountEdit of the sheet (app.sheet.edit).
 */
public class RevisionCountEdit extends Change {
    private int editCount;
    private Workbook workbook;

    public RevisionCountEdit(Workbook workbook, int editCount) {
        this.workbook = workbook;
        this.editCount = editCount;
    }
}
