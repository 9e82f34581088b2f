package app.sheet.edit;

import app.model.sheet.RangeDirtyRegion;
import emo.doors.undo.Change;

/**
 * StyleUndoAction of the sheet (app.sheet.edit).
 */
public class StyleUndoAction extends Change {
    private UndoEntry[] activeSpans;
    private RangeDirtyRegion[] activeRanges;
    private FillPlanner p0;

    public StyleUndoAction(FillPlanner p0, RangeDirtyRegion[] activeRanges, UndoEntry[] activeSpans) {
        this.p0 = p0;
        this.activeRanges = activeRanges;
        this.activeSpans = activeSpans;
    }
}
