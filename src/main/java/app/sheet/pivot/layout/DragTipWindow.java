/*
 * Keeps the sheet view passed to its constructor; its dispose method has an empty body.
 */
package app.sheet.pivot.layout;

import app.input.SheetView;

/**
 * DragTipWindow of the sheet (app.sheet.pivot.layout).
 */
public class DragTipWindow {
    private SheetView sv;

    public DragTipWindow(SheetView sv) {
        this.sv = sv;
    }

    public void dispose() {
    }
}
