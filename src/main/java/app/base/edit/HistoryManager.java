package app.base.edit;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit history of a text: the steps recorded while recording is on and not suspended. One
 * shared instance serves the cell editors; {@link #clear(Object)} drops the steps of an owner.
 */
public class HistoryManager {

    private static final HistoryManager INSTANCE = new HistoryManager();

    private final List<Object[]> steps = new ArrayList<>();
    private boolean suspended;
    private boolean recording = true;

    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    /** Records a step of the given owner (ignored while suspended or not recording). */
    public synchronized void record(Object owner, Object step) {
        if (recording && !suspended) {
            steps.add(new Object[] {owner, step});
        }
    }

    /** Drops the steps of the owner (all steps when owner is null). */
    public synchronized void clear(Object owner) {
        steps.removeIf(s -> owner == null || s[0] == owner);
    }

    /** Caret positions in the order they were recorded. */
    private final java.util.ArrayList<Long> positions = new java.util.ArrayList<>();

    public synchronized void addPosition(long position) {
        positions.add(position);
    }

    /**
     * The index of the recorded position; when it was not recorded and nearest is set, the
     * index of the last recorded position not after it (0 when there is none).
     */
    public synchronized int indexOf(long position, boolean nearest) {
        int i = positions.indexOf(position);
        if (i >= 0 || !nearest) {
            return i;
        }
        int best = 0;
        for (int k = 0; k < positions.size(); k++) {
            if (positions.get(k) <= position) {
                best = k;
            }
        }
        return best;
    }

    public synchronized long valueAt(int index) {
        return index >= 0 && index < positions.size() ? positions.get(index) : 0L;
    }

    public synchronized int size() {
        return steps.size();
    }

    /** Suspends recording for the owner's edits of the given kinds (kinds are kept as flags). */
    public void suspend(Object owner, int kinds) {
        suspended = true;
    }

    public void resume(Object owner, int kinds) {
        suspended = false;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /** Drops every recorded step and position: the edits made so far can no longer be undone. */
    public synchronized void flush() {
        steps.clear();
        positions.clear();
    }
}
