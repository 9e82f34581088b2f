package app.sheet.edit;

import emo.doors.undo.Change;

/**
 * ShiftRecordEdit of the sheet (app.sheet.edit).
 */
public class ShiftRecordEdit extends Change {
    private RefTarget[] refOps;
    private RefTarget[] colOps;
    private RefTarget[] rowOps;
    private boolean insertMode;
    private RefShifter p0;

    public ShiftRecordEdit(RefShifter p0, boolean insertMode, RefTarget[] rowOps, RefTarget[] colOps, RefTarget[] refOps) {
        this.p0 = p0;
        this.insertMode = insertMode;
        this.rowOps = rowOps;
        this.colOps = colOps;
        this.refOps = refOps;
    }
}
