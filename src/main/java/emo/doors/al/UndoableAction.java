package emo.doors.al;

import emo.doors.undo.Change;

/**
 * Base of the reference actions (row and column slices, reference shifts) that can be undone
 * and redone; {@link Change#apply()} does the action the first time, like redo.
 */
public class UndoableAction extends Change {
}
