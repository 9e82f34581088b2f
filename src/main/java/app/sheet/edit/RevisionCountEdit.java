package app.sheet.edit;

import app.model.sheet.Workbook;
import emo.doors.undo.Change;

/**
 * RevisionCountEdit of the sheet (app.sheet.edit).
 */
public class RevisionCountEdit extends Change {
    private int p1;
    private Workbook workbook;

    public RevisionCountEdit(Workbook workbook, int p1) {
        this.workbook = workbook;
        this.p1 = p1;
    }
}
