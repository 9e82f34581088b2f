package emo.doors.undo;

/**
 * Base of commands that restore recorded cells on undo and redo; see {@link Change}.
 */
public class ChangeCommand extends Change {
}
