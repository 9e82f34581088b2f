package app.sheet.layout;

/**
 * The view manager of the main control seen from the sheet: it gives the active sheet view.
 */
public interface SheetViewManager {

    app.input.SheetView getActiveView();
}
