package app.dialog.zoom;

import emo.system.AppContext;

/**
 * Zoom settings.
 */
public class ZoomSettings {

    private static int mode;
    private static float zoom;

    public static void setZoom(AppContext appContext, float f) {
    }

    public static int getMode() {
        return mode;
    }

    public static float getZoom() {
        return zoom;
    }
}
