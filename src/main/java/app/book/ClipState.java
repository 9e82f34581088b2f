package app.book;

/**
 * Clip state.
 */
public class ClipState {

    private static boolean copying;

    public static void setCopying(boolean flag) {
        copying = flag;
    }

    public void clear() {
    }
}
