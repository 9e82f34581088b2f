package emo.doors.undo;

/**
 * One undoable change of a document. A subclass holds what it needs to take its change back and
 * to make it again, calls {@code super.undo()} / {@code super.redo()} first and does its own work
 * only when these return true. The base keeps the state every change shares: whether the change
 * is applied, whether it was discarded or disposed, its name and its targets (the sheets or
 * objects it touches, as the undo manager names them).
 */
public class Change {
    private boolean applied = true;
    private boolean discarded;
    private boolean alive = true;
    private String name;
    private String[] targets;

    /** Takes the change back. Returns false when it is not applied or can no longer be undone. */
    public boolean undo() {
        if (!canUndo()) {
            return false;
        }
        applied = false;
        return true;
    }

    /** Makes the change again. Returns false when it is applied already or was dropped. */
    public boolean redo() {
        if (!canRedo()) {
            return false;
        }
        applied = true;
        return true;
    }

    public boolean canUndo() {
        return alive && !discarded && applied;
    }

    public boolean canRedo() {
        return alive && !discarded && !applied;
    }

    /** True while the change is applied (not undone). */
    public boolean isApplied() {
        return applied;
    }

    /** Marks the change as dropped: it is neither undone nor redone any more. */
    public void discard() {
        discarded = true;
    }

    public boolean isDiscarded() {
        return discarded;
    }

    /** A single change always holds something; lists override this. */
    public boolean isEmpty() {
        return false;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPresentationName() {
        return name == null ? "" : name;
    }

    public void setTargets(String[] targets) {
        this.targets = targets;
    }

    public String[] getTargets() {
        return targets;
    }

    public boolean isAlive() {
        return alive;
    }

    /** Lets go of what the change holds; it can no longer be undone or redone. */
    public void dispose() {
        alive = false;
    }

    /** Same as {@link #dispose()}; subclasses release their references and call super. */
    public void release() {
        dispose();
    }

    /** Same as {@link #dispose()}, under the name the undo manager uses. */
    public void die() {
        dispose();
    }
}
