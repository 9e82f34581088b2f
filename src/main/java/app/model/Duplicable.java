package app.model;

/**
 * The Duplicable of the spreadsheet model.
 */
public interface Duplicable {

    default boolean overlaps(int col, int row, int width, int height) {
        return false;
    }

    default void clear(app.model.sheet.SheetModel sheetModel, int a1, int a2, int a3, int a4) {
    }
}
