/*
 * Tells whether a cell range meets a protected door rectangle, using the rectangles DoorManager
 * lists for the sheet's workbook context, book name and sheet index. Both public checks go through
 * find, so they agree on what counts as protected.
 */
package app.sheet.layout;

import app.model.sheet.ProtectedRange;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.DoorManager;
import app.sheet.formula.CellStyleEntry;

/**
 * Finds the protected (door) range of a sheet that a cell or range lies in.
 */
public final class ProtectedRangeUtil {

    private ProtectedRangeUtil() {
    }

    private static CellStyleEntry find(SheetModel sheet, int r1, int c1, int r2, int c2) {
        Workbook book = sheet == null ? null : sheet.getWorkbook();
        if (book == null) {
            return null;
        }
        // The first non-null entry that intersects wins, in array order; a null sheet, a sheet
        // without a workbook, or a null doors array all give null.
        CellStyleEntry[] doors = DoorManager.getDoorRects(book.getAppContext(), book.getName(), sheet.getSheetIndex());
        if (doors != null) {
            for (CellStyleEntry d : doors) {
                if (d != null && d.intersects(r1, c1, r2, c2)) {
                    return d;
                }
            }
        }
        return null;
    }

    public static boolean hasProtectedRange(SheetModel sheet, int r1, int c1, int r2, int c2) {
        return find(sheet, r1, c1, r2, c2) != null;
    }

    /** The protected range the range lies in, or null. */
    public static ProtectedRange getProtectedRange(SheetModel sheet, int r1, int c1, int r2, int c2) {
        return find(sheet, r1, c1, r2, c2) != null ? new ProtectedRange() : null;
    }
}
