package emo.doors.undo;

/**
 * Base of copy and swap actions that can be undone; see {@link Change}.
 */
public class ChangeAction extends Change {
}
