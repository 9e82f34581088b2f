package app.dialog.zoom;

/**
 * Zoom dialog.
 */
public class ZoomDialog {


}
