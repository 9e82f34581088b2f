package emo.doors.undo;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups changes into one undo step. Changes are added while the list is open; {@link #end()}
 * closes it. Undo takes the changes back in reverse order, redo makes them again in order.
 */
public class ChangeList extends Command {
    /** Drops the empty changes (empty lists) from the list before it is kept for undo. */
    public void optimize() {
        changes.removeIf(c -> c == null || (c instanceof ChangeList && ((ChangeList) c).isEmpty()));
    }

    protected final List<Change> changes = new ArrayList<>();
    private boolean open = true;
    private boolean locked;
    private Object source;

    /** The changes the list holds, in order. */
    public List<Change> getEdits() {
        return changes;
    }

    public ChangeList() {
    }

    public ChangeList(String name) {
        setName(name);
    }

    /** Adds a change while the list is open. Returns false when it is closed or locked. */
    public boolean add(Change change) {
        if (change == null || !open || locked || change == this) {
            return false;
        }
        changes.add(change);
        return true;
    }

    /** Adds the changes of a list one by one, or a single change. */
    public boolean addAll(Change change) {
        if (change instanceof ChangeList && change != this) {
            boolean added = false;
            for (Change c : ((ChangeList) change).changes) {
                added |= add(c);
            }
            return added;
        }
        return add(change);
    }

    public boolean addEdit(Change change) {
        return add(change);
    }

    public boolean addChange(Change change) {
        return add(change);
    }

    /** Applies the list: closes it and, when it was undone, makes its changes again. */
    public boolean apply() {
        end();
        return isApplied() ? isAlive() && !isDiscarded() : redo();
    }

    /** Closes the list: nothing more is added. */
    public void end() {
        open = false;
    }

    public void commit() {
        end();
    }

    public void finish() {
        end();
    }

    public void close() {
        end();
    }

    public void complete() {
        end();
    }

    public void seal() {
        end();
    }

    /** Keeps the list from taking more changes, open or not. */
    public void lock() {
        locked = true;
    }

    /** The object the list was recorded for (a filter snapshot, a range), kept as given. */
    public void setSource(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isInProgress() {
        return open;
    }

    @Override
    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public int size() {
        return changes.size();
    }

    public Change get(int index) {
        return changes.get(index);
    }

    public Change getLast() {
        return changes.isEmpty() ? null : changes.get(changes.size() - 1);
    }

    public List<Change> getChanges() {
        return changes;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        end();
        for (int i = changes.size() - 1; i >= 0; i--) {
            changes.get(i).undo();
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        for (Change change : changes) {
            change.redo();
        }
        return true;
    }

    /** Drops this list and each change in it. */
    @Override
    public void discard() {
        super.discard();
        for (Change change : changes) {
            change.discard();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Change change : changes) {
            change.dispose();
        }
        changes.clear();
    }
}
