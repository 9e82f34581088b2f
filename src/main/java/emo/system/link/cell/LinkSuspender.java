package emo.system.link.cell;

/** Suspends the refresh of cell links while objects are inserted; nested calls count. */
public final class LinkSuspender {

    private static int depth;

    private LinkSuspender() {
    }

    public static synchronized void setSuspended(boolean b) {
        depth = b ? depth + 1 : Math.max(0, depth - 1);
    }

    public static synchronized boolean isSuspended() {
        return depth > 0;
    }
}
