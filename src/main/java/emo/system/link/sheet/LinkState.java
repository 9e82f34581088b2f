package emo.system.link.sheet;

/** Whether sheets are being inserted or removed, so that links wait until the change is done. */
public final class LinkState {

    private static boolean inserting;
    private static boolean removing;

    private LinkState() {
    }

    public static void setInserting(boolean b) {
        inserting = b;
    }

    public static boolean isInserting() {
        return inserting;
    }

    public static void setRemoving(boolean b) {
        removing = b;
    }

    public static boolean isRemoving() {
        return removing;
    }
}
