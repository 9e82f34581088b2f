package emo.doors.edit;

import emo.doors.undo.Change;

/**
 * Base of fill and block edits: undo runs {@link #applyFill()}, which writes the saved cells
 * back, and redo runs {@link #applyFillAndRecalc()}, which writes the new cells and lets the
 * sheet recalculate. Subclasses override either pair or undo and redo, and call super first.
 */
public class AbstractEdit extends Change {

    @Override
    public boolean undo() {
        return applyFill();
    }

    @Override
    public boolean redo() {
        return applyFillAndRecalc();
    }

    /** The undo step; the base marks the edit undone. */
    public boolean applyFill() {
        return super.undo();
    }

    /** The redo step; the base marks the edit applied again. */
    public boolean applyFillAndRecalc() {
        return super.redo();
    }
}
