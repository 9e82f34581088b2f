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
}
