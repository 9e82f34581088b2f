/*
 * Collects changes into one undo step: add appends while the group is open, and undo and redo
 * first pass the inherited Change checks, then replay the children.
 */
package emo.doors.undo;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link Edit} made of other edits: undo takes them back in reverse order, redo makes them
 * again in order. {@link #end()} closes it.
 */
public class CompoundEdit extends Edit {
    private final List<Change> edits = new ArrayList<>();
    private boolean open = true;

    public boolean add(Change edit) {
        // Refuses null, the group itself, and any change after end or an undo has closed the
        // group.
        if (edit == null || !open || edit == this) {
            return false;
        }
        edits.add(edit);
        return true;
    }

    public void end() {
        open = false;
    }

    public boolean isInProgress() {
        return open;
    }

    @Override
    public boolean isEmpty() {
        return edits.isEmpty();
    }

    public List<Change> getEdits() {
        return edits;
    }

    @Override
    public boolean undo() {
        // The base check fails once the group is undone, discarded or disposed; the children are
        // then left as they are.
        if (!super.undo()) {
            return false;
        }
        // Undo also closes the group, so no change can join a step already taken back.
        open = false;
        for (int i = edits.size() - 1; i >= 0; i--) {
            edits.get(i).undo();
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        for (Change edit : edits) {
            edit.redo();
        }
        return true;
    }

    @Override
    public void dispose() {
        // Disposes each child as well, then empties the list, so isEmpty turns true afterwards.
        super.dispose();
        for (Change edit : edits) {
            edit.dispose();
        }
        edits.clear();
    }
}
