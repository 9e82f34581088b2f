package emo.doors.undo;

/**
 * An undoable command; see {@link Change}.
 */
public class Command extends UndoableChange {
}
