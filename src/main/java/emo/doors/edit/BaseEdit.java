package emo.doors.edit;

import emo.doors.undo.Change;

/**
 * Base of edits whose work is done in {@link #undoEdit()} and {@link #redoEdit()}: undo and redo
 * run these. Subclasses override either pair and call super first.
 */
public class BaseEdit extends Change {

    @Override
    public boolean undo() {
        return undoEdit();
    }

    @Override
    public boolean redo() {
        return redoEdit();
    }

    /** The undo step; the base marks the edit undone. */
    public boolean undoEdit() {
        return super.undo();
    }

    /** The redo step; the base marks the edit applied again. */
    public boolean redoEdit() {
        return super.redo();
    }
}
