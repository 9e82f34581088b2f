package app.common;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * Answers whether sheet commands may run on a sheet.
 */
public class SheetHelper {

    /** Merging cells is allowed unless the book is read-only or the sheet protected. */
    public static boolean isMergeAllowed(Workbook book, SheetModel sheet) {
        return sheet != null && !sheet.isProtected() && (book == null || !book.isReadOnly());
    }

    /** Kind of a range: 0 cells, 1 whole rows, 2 whole columns, 3 the whole sheet. */
    public static int getRangeType(int startRow, int startCol, int endRow, int endCol) {
        boolean rows = startCol == 0 && endCol >= 16383;
        boolean cols = startRow == 0 && endRow >= 1048575;
        return rows && cols ? 3 : rows ? 1 : cols ? 2 : 0;
    }
}
