package emo.doors.undo;

/**
 * Base of the row and cell tasks that record a change to undo and redo; see {@link Change}.
 */
public class BaseChange extends Change {
}
