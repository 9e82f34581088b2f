package emo.system;

/**
 * Whether the program is busy with a long piece of work.
 */
public final class WorkState {

    private static int busy;

    private WorkState() {
    }

    /** Marks the start (true) or the end (false) of a long piece of work; calls nest. */
    public static synchronized void setBusy(boolean on) {
        busy = on ? busy + 1 : Math.max(0, busy - 1);
    }

    public static synchronized boolean isBusy() {
        return busy > 0;
    }
}
