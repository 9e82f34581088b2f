package emo.system.link.core;

/** Switches of the links: whether a link is copied with the data it is on (clone). */
public final class LinkSettings {

    private static boolean cloneEnabled = true;

    private LinkSettings() {
    }

    public static boolean isCloneEnabled() {
        return cloneEnabled;
    }

    public static void setCloneEnabled(boolean b) {
        cloneEnabled = b;
    }
}
