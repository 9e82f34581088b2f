package base.draw;

/**
 * Options of shape drawing shared by all views.
 */
public class DrawOptions {

    private static boolean freeMove;

    private DrawOptions() {
    }

    /** True when dragged shapes move freely instead of snapping to the cell grid. */
    public static boolean isFreeMove() {
        return freeMove;
    }

    public static void setFreeMove(boolean free) {
        freeMove = free;
    }
}
