package app.sheet.formula;

import app.model.sheet.MergedRegion;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;

/**
 * Sheet protection helpers: the option bits of a protected sheet and the checks on merged cells.
 */
public final class ProtectionHelper {
    /**
     * Bits of the protection options, in the order of the protect dialog's check boxes: select
     * locked cells, select unlocked cells, format cells, format columns, format rows, insert
     * columns, insert rows, insert hyperlinks, delete columns, delete rows, sort, auto filter,
     * pivot tables, edit objects and edit scenarios.
     */
    public static int[] optionMasks = {
        0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000, 0x4000
    };

    private ProtectionHelper() {
    }

    /** A merged region that the range r1, c1 to r2, c2 touches, or null. */
    public static MergedRegion getMergedRegion(SheetModel sheet, int r1, int c1, int r2, int c2) {
        if (sheet == null) {
            return null;
        }
        java.util.Vector merged = sheet.getMergedRanges();
        if (merged == null) {
            return null;
        }
        for (Object o : merged) {
            if (o instanceof CellRange && ((CellRange) o).intersects(r1, c1, r2, c2)) {
                return new MergedRegion();
            }
        }
        return null;
    }

    /** Shows a sheet again as its protection now says, after it was protected or unprotected. */
    public static void applyProtection(SheetModel sheet) {
        if (sheet != null) {
            sheet.refresh();
        }
    }
}
