package emo.system.link.core;

/** Marks a batch of link changes (a range operation), during which links are not refreshed. */
public final class LinkBatch {

    private static int depth;

    private LinkBatch() {
    }

    public static synchronized void setBatching(boolean b) {
        depth = b ? depth + 1 : Math.max(0, depth - 1);
    }

    public static synchronized boolean isBatching() {
        return depth > 0;
    }
}
