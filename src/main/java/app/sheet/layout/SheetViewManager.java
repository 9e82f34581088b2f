package app.sheet.layout;

/**
 * The view manager of the main control seen from the sheet: it gives the active sheet view.
 */
public interface SheetViewManager {

    app.input.SheetView getActiveView();

    /** The view that shows the sheet at sheetIndex: the active view (a frame shows one sheet). */
    default app.input.SheetView getView(int sheetIndex) {
        return getActiveView();
    }
}
