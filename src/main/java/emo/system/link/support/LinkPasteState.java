package emo.system.link.support;

/** Whether a paste as a link is running. */
public final class LinkPasteState {

    private static boolean pasting;

    private LinkPasteState() {
    }

    public static void setPasting(boolean b) {
        pasting = b;
    }

    public static boolean isPasting() {
        return pasting;
    }
}
