package app.show.full.player;

/**
 * Class full screen player used by the sheet program.
 */
public class FullScreenPlayer {
    static boolean showing;

    public static void close() {
    }

    public static boolean isShowing() {
        return showing;
    }
}
