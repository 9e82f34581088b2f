package emo.doors.undo;

/**
 * Base of changes that keep their own before and after state; undo and redo are those of {@link Change}.
 */
public class AbstractChange extends Change {
}
