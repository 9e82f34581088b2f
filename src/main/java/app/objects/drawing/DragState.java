package app.objects.drawing;

/**
 * Class drag state used by the sheet program.
 */
public class DragState {
    static boolean active;

    public static boolean isActive() {
        return active;
    }

    public static void finish(boolean flag) {
    }
}
