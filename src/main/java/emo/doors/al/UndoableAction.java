package emo.doors.al;

import emo.doors.undo.Change;

/**
 * Base of the reference actions (row and column slices, reference shifts) that can be undone
 * and redone; {@link #apply()} does the action the first time, like redo.
 */
public class UndoableAction extends Change {

    /** Does the action: the same as redo for an action that was undone. */
    public boolean apply() {
        return isApplied() ? isAlive() && !isDiscarded() : redo();
    }
}
