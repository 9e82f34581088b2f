package emo.doors.undo;

/**
 * An undoable edit that a {@link CompoundEdit} groups; see {@link Change}.
 */
public class Edit extends Change {
}
