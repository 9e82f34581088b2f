package app.sheet.range;

import app.model.sheet.SheetModel;
import emo.doors.CellData;
import emo.sheet.SheetTable;
import app.model.sheet.Formula;

/**
 * Helpers of SheetTable for cleared row and column ranges and stored cells.
 */
public final class RangeEditHelper {

    private static int[] clearedRows;
    private static int[] clearedColumns;
    private static SheetModel lastShape;

    private RangeEditHelper() {
    }

    /** Notes that the rows from oldCount to newCount were dropped from the used range. */
    public static void clearRowRange(int oldCount, int newCount) {
        clearedRows = new int[] {Math.min(oldCount, newCount), Math.max(oldCount, newCount)};
    }

    public static void clearColumnRange(int oldCount, int newCount) {
        clearedColumns = new int[] {Math.min(oldCount, newCount), Math.max(oldCount, newCount)};
    }

    /** Makes shape the active sheet again after an undo (redo false) or redo. */
    public static void applyShapeChange(SheetTable book, SheetModel shape, boolean redo) {
        lastShape = shape;
        if (shape != null && book.indexOfItem(shape) >= 0) {
            book.setSheetIndex(shape.getId());
        }
    }

    public static void clearSelection() {
        clearedRows = null;
        clearedColumns = null;
        lastShape = null;
    }

    public static boolean isFormulaStore(CellData store) {
        return store != null && store.getValue() instanceof Formula;
    }

    public static boolean isTextStore(CellData store) {
        return store != null && store.getValue() instanceof String;
    }

    /** Sort-key style of a stored cell: drops its style when the format is ignored. */
    public static void applyStoreStyle(CellData store, boolean ascending, boolean ignoreFormat) {
        if (store != null && ignoreFormat) {
            store.setStyleIndex(-1);
        }
    }

    public static int[] getClearedRows() {
        return clearedRows;
    }

    public static int[] getClearedColumns() {
        return clearedColumns;
    }

    public static SheetModel getLastShape() {
        return lastShape;
    }
}
