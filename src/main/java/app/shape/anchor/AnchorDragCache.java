package app.shape.anchor;

import emo.system.AppContext;
import java.util.HashMap;
import java.util.Map;

/**
 * The shape anchors being dragged in a program window.
 */
public final class AnchorDragCache {

    private static final Map<AppContext, Boolean> active = new HashMap<>();

    private AnchorDragCache() {
    }

    /** Turns anchor dragging on or off for the window. */
    public static void update(AppContext app, boolean on) {
        if (on) {
            active.put(app, Boolean.TRUE);
        } else {
            active.remove(app);
        }
    }

    public static boolean isActive(AppContext app) {
        return active.containsKey(app);
    }
}
