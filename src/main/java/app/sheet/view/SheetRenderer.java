/*
 * A sheet pane that keeps the data binder, the row and column counts and the zoom factor it is
 * given when it is made.
 */
package app.sheet.view;

import app.core.sheet.SheetPane;
import emo.doors.DataBinder;

/**
 * SheetRenderer of the sheet (app.sheet.view).
 */
public class SheetRenderer extends SheetPane {
    private float zoom;
    private int cols;
    private int rows;
    private DataBinder doors;

    public SheetRenderer(DataBinder doors, int rows, int cols, float zoom) {
        this.doors = doors;
        this.rows = rows;
        this.cols = cols;
        this.zoom = zoom;
    }
}
