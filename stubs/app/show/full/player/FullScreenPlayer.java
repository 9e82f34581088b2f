package app.show.full.player;

/**
 * Stand-in for a full-screen media player, which this project does not hold: FullScreenPlayer keeps the state callers
 * set and answers from it; it does no work of that host.
 */
public class FullScreenPlayer {
    static boolean showing;

    public static void close() {
    }

    public static boolean isShowing() {
        return showing;
    }
}
