package app.sheet.layout;

import app.model.sheet.SheetModel;

/**
 * Protection checks of a sheet's cells.
 */
public class ProtectUtil {

    private ProtectUtil() {
    }

    /** Whether any cell of the block is locked (only used cells are looked at). */
    public static boolean hasLockedCells(SheetModel model, int startRow, int startCol, int endRow, int endCol) {
        int lastRow = Math.min(endRow, Math.max(startRow, model.getLastRow()));
        int lastCol = Math.min(endCol, Math.max(startCol, model.getLastColumn()));
        for (int r = startRow; r <= lastRow; r++) {
            for (int c = startCol; c <= lastCol; c++) {
                if (model.isCellLocked(r, c)) {
                    return true;
                }
            }
        }
        return false;
    }
}
