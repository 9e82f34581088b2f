package app.sheet.format;

import app.model.cell.RangeProtection;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.edit.DoorManager;
import app.sheet.formula.CellStyleEntry;

/**
 * Questions about the door ranges (protected ranges) of a sheet that an edit touches.
 */
public final class ProtectedRanges {

    private ProtectedRanges() {
    }

    /** The door ranges of sheet. */
    static CellStyleEntry[] doorsOf(SheetModel sheet) {
        Workbook book = sheet == null ? null : sheet.getWorkbook();
        if (book == null) {
            return new CellStyleEntry[0];
        }
        CellStyleEntry[] doors = DoorManager.getDoorRects(book.getAppContext(), book.getName(), sheet.getSheetIndex());
        return doors != null ? doors : new CellStyleEntry[0];
    }

    /** True when a door range of sheet overlaps the range r1, c1 to r2, c2. */
    public static boolean hasDoorAt(SheetModel sheet, int r1, int c1, int r2, int c2) {
        for (CellStyleEntry d : doorsOf(sheet)) {
            if (d != null && d.intersects(r1, c1, r2, c2)) {
                return true;
            }
        }
        return false;
    }

    /** True when a door range starts inside the range and ends beyond its last row or column. */
    public static boolean overlapsEnd(SheetModel sheet, int r1, int c1, int r2, int c2) {
        for (CellStyleEntry d : doorsOf(sheet)) {
            if (d != null && d.intersects(r1, c1, r2, c2) && (d.getEndRow() > r2 || d.getEndColumn() > c2)) {
                return true;
            }
        }
        return false;
    }

    /** The protection of the door the range hits, or null when it hits none. */
    public static RangeProtection getHitCode(SheetModel sheet, int r1, int c1, int r2, int c2) {
        return hasDoorAt(sheet, r1, c1, r2, c2) ? new RangeProtection() : null;
    }
}
