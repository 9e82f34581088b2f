package core.app.sheet.model;

/**
 * Told when the selection of a sheet view changes.
 */
public interface SelectionHandler {

    /** The active cell moved to (row, column) in the view source. */
    void selectionChanged(Object source, int row, int column);
}
