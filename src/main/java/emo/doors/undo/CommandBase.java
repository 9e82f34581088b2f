package emo.doors.undo;

/**
 * Base of commands that run through {@link #execute()}: redo executes the command again.
 */
public class CommandBase extends Change {

    /** Runs the command (the redo direction). Subclasses call super first. */
    public boolean execute() {
        return super.redo();
    }

    @Override
    public boolean redo() {
        return execute();
    }
}
