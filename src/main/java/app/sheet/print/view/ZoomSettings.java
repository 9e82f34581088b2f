package app.sheet.print.view;

/**
 * The zoom of the print views, in percent (100 is full size): one value shared by every view.
 */
public class ZoomSettings {

    private static final ZoomSettings INSTANCE = new ZoomSettings();

    private int zoom = 100;

    public static ZoomSettings getInstance() {
        return INSTANCE;
    }

    public synchronized int getZoom() {
        return zoom;
    }

    public synchronized void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
