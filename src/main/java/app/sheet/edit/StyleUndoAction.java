package app.sheet.edit;

import app.model.sheet.RangeDirtyRegion;
import emo.doors.undo.Change;

/**
 * StyleUndoAction of the sheet (app.sheet.edit).
 */
public class StyleUndoAction extends Change {
    private UndoEntry[] activeSpans;
    private RangeDirtyRegion[] activeRanges;
    private FillPlanner planner;

    public StyleUndoAction(FillPlanner planner, RangeDirtyRegion[] activeRanges, UndoEntry[] activeSpans) {
        this.planner = planner;
        // each region once (a region whose references moved is listed twice)
        this.activeRanges = new java.util.LinkedHashSet<>(java.util.Arrays.asList(activeRanges)).toArray(new RangeDirtyRegion[0]);
        this.activeSpans = activeSpans;
    }

    /** Puts back the regions the insert or delete moved as they were (the copies it kept), and the parts it split off. */
    @Override
    public boolean undo() {
        return super.undo() && swapRegions(true);
    }

    /** Moves the regions again. */
    @Override
    public boolean redo() {
        return super.redo() && swapRegions(false);
    }

    /** Each kept region takes its id's place on its sheet again (the one it replaces is kept); the split parts are bound back or again. */
    private boolean swapRegions(boolean undo) {
        for (int i = 0; i < activeRanges.length; i++) {
            RangeDirtyRegion kept = activeRanges[i];
            activeRanges[i] = kept.getView().getRegion(kept.getId());
            kept.getView().setRegion(kept.getId(), kept);
        }
        for (UndoEntry e : activeSpans) {
            e.rebind(undo);
        }
        return true;
    }
}
