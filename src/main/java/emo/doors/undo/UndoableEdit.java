package emo.doors.undo;

/**
 * Base of the page and print edits that swap saved state on undo and redo; see {@link Change}.
 */
public class UndoableEdit extends Change {
}
