package app.dialog.zoom;

import emo.system.AppContext;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The zoom of the print and sheet views: a factor (1 is 100%) and its mode (0 a fixed factor,
 * 1 fit the selection). The last zoom set is shared; each main control also keeps its own.
 */
public class ZoomSettings {

    private static final ZoomSettings INSTANCE = new ZoomSettings();
    private static final Map<AppContext, Float> ZOOMS = new WeakHashMap<>();

    private static float zoom = 1f;
    private static int mode;

    public static ZoomSettings getInstance() {
        return INSTANCE;
    }

    public static float getZoom() {
        return zoom;
    }

    public void setZoom(float newZoom) {
        zoom = newZoom;
    }

    public static int getMode() {
        return mode;
    }

    public void setMode(int newMode) {
        mode = newMode;
    }

    /** Sets the zoom of the main control (and the shared zoom). */
    public static synchronized void setZoom(AppContext context, float factor) {
        ZOOMS.put(context, factor);
        zoom = factor;
    }

    public static synchronized float getZoom(AppContext context) {
        Float z = ZOOMS.get(context);
        return z == null ? zoom : z;
    }
}
