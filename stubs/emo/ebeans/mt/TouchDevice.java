package emo.ebeans.mt;

/**
 * Stand-in for the touch screen driver, a host this project does not hold: it sends the
 * gestures that GestureDispatcher reads, in the order the driver does (begin, the moves with gid
 * 1, the end with gid 2), with screen coordinates. A test or a demo drives it in place of a
 * finger.
 */
public class TouchDevice {

    private TouchDevice() {
    }

    /** A pan from (x0, y0) to (x1, y1) in the given number of moves. */
    public static void pan(int x0, int y0, int x1, int y1, int steps) {
        GestureDispatcher.gidBegin();
        GestureDispatcher.gidPan(0, x0, y0);
        int n = Math.max(1, steps);
        for (int i = 1; i <= n; i++) {
            GestureDispatcher.gidPan(1, x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n);
        }
        GestureDispatcher.gidPan(2, x1, y1);
        GestureDispatcher.gidEnd();
    }

    /** A pinch at (x, y) whose finger distance goes from distance0 to distance1. */
    public static void zoom(int x, int y, int distance0, int distance1, int steps) {
        GestureDispatcher.gidBegin();
        GestureDispatcher.gidZoom(0, x, y, distance0);
        int n = Math.max(1, steps);
        for (int i = 1; i <= n; i++) {
            GestureDispatcher.gidZoom(1, x, y, distance0 + (distance1 - distance0) * i / n);
        }
        GestureDispatcher.gidZoom(2, x, y, distance1);
        GestureDispatcher.gidEnd();
    }

    /** A turn at (x, y) from angle0 to angle1 (radians). */
    public static void rotate(int x, int y, double angle0, double angle1, int steps) {
        GestureDispatcher.gidBegin();
        GestureDispatcher.gidRotate(0, x, y, angle0);
        int n = Math.max(1, steps);
        for (int i = 1; i <= n; i++) {
            GestureDispatcher.gidRotate(1, x, y, angle0 + (angle1 - angle0) * i / n);
        }
        GestureDispatcher.gidRotate(2, x, y, angle1);
        GestureDispatcher.gidEnd();
    }

    /** The touch at (x, y) that asks whether an inertia scroll may go on there. */
    public static boolean touch(int x, int y) {
        return GestureDispatcher.touchNotify(x, y);
    }
}
