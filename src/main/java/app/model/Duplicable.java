package app.model;

/**
 * The Duplicable of the spreadsheet model.
 */
public interface Duplicable {

    default boolean overlaps(int col, int row, int width, int height) {
        return false;
    }

    default void clear(app.model.sheet.SheetModel sheetModel, int row, int column, int endRow, int endColumn) {
    }
}
