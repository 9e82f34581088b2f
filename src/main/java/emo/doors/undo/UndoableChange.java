package emo.doors.undo;

/**
 * A change that can be undone and redone; the common type of single edits and edit lists.
 */
public class UndoableChange extends Change {

    public UndoableChange() {
    }
}
