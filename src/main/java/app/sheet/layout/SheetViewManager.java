package app.sheet.layout;

/**
 * SheetViewManager of the sheet (app.sheet.layout).
 */
public class SheetViewManager {
    private Object activeView;

    public Object getActiveView() {
        return activeView;
    }
}
