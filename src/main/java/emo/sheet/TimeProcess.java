package emo.sheet;

/**
 * The timed recalculation of volatile time functions.
 */
public class TimeProcess {

    private static volatile boolean dirty;

    private TimeProcess() {
    }

    /** Asks the timed recalculation (NOW, TODAY) to run again. */
    public static synchronized void markDirty() {
        dirty = true;
    }

    /** Whether a timed recalculation is due; clears the mark. */
    public static synchronized boolean takeDirty() {
        boolean d = dirty;
        dirty = false;
        return d;
    }
}
