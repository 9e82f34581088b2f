package app.sheet.select;

import app.input.SheetView;

/**
 * DragHelper of the sheet (app.sheet.select).
 */
public class DragHelper {
    private SheetView view;

    public DragHelper() {
    }

    public void setView(SheetView p0) {
        this.view = p0;
    }
}
