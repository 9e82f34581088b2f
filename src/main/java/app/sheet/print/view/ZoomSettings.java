package app.sheet.print.view;

/**
 * The zoom of the print views, in percent (100 is full size): one value shared by every view. It
 * is the zoom of app.dialog.zoom.ZoomSettings (a factor, 1 is 100%), which the print preview sets,
 * read and written here in percent.
 */
public class ZoomSettings {

    private static final ZoomSettings INSTANCE = new ZoomSettings();

    public static ZoomSettings getInstance() {
        return INSTANCE;
    }

    public synchronized int getZoom() {
        return Math.round(app.dialog.zoom.ZoomSettings.getZoom() * 100);
    }

    public synchronized void setZoom(int zoom) {
        app.dialog.zoom.ZoomSettings.getInstance().setZoom(zoom / 100f);
    }
}
