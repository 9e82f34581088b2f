package app.sheet.format;

import app.chart.util.ProtectionUtil;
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

    /**
     * True when a cell of the range r1, c1 to r2, c2 is locked on the protected sheet, as typing
     * finds it (only the used cells and the first are looked at).
     */
    public static boolean hasDoorAt(SheetModel sheet, int r1, int c1, int r2, int c2) {
        int lastRow = Math.min(r2, Math.max(r1, sheet.getLastRow()));
        int lastCol = Math.min(c2, Math.max(c1, sheet.getLastColumn()));
        for (int r = r1; r <= lastRow; r++) {
            for (int c = c1; c <= lastCol; c++) {
                if (ProtectionUtil.checkEditable(sheet, r, c, false) == null) {
                    return true;
                }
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

    /**
     * The range with a password of its own that opens the locked cells, or null: a protected
     * sheet here has none, its locked cells are kept by the sheet's protection.
     */
    public static RangeProtection getHitCode(SheetModel sheet, int r1, int c1, int r2, int c2) {
        return null;
    }
}
