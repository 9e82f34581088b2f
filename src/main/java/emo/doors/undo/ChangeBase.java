package emo.doors.undo;

/**
 * Base of commands that swap cells on undo and redo; see {@link Change}.
 */
public class ChangeBase extends Change {
}
