package app.model;

/**
 * The Duplicable of the spreadsheet model.
 */
public interface Duplicable {

    default boolean overlaps(int a0, int a1, int a2, int a3) {
        return false;
    }

    default void clear(app.model.sheet.SheetModel a0, int a1, int a2, int a3, int a4) {
    }
}
