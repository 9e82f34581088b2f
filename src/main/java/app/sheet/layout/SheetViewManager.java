package app.sheet.layout;

import app.input.SheetView;

/**
 * SheetViewManager of the sheet (app.sheet.layout).
 */
public class SheetViewManager {
    private SheetView activeView;

    public SheetView getActiveView() {
        return activeView;
    }
}
