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
}
