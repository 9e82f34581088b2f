package app.chart.util;

import app.model.sheet.SheetModel;
import app.style.CellStyle;

import java.util.Vector;

/**
 * Answers whether a cell of a protected sheet may be edited. A cell can be edited when the sheet
 * is not protected or the cell is not locked; the answer is then a vector whose first element is
 * the sheet index. It is null when the edit is not allowed.
 */
public class ProtectionUtil {

    /** The edit permission for the cell: a vector {sheet index}, or null when it is locked. */
    public static Vector checkEditable(SheetModel sheet, int row, int col, boolean ask) {
        if (sheet.isProtected()) {
            CellStyle style = sheet.getStyleAt(row, col);
            if (style == null || style.locked) {
                return null;
            }
        }
        Vector result = new Vector();
        result.add(Integer.valueOf(sheet.getIndex()));
        return result;
    }

    public static Vector checkProtection(SheetModel sheet, int row, int col, boolean ask) {
        return checkEditable(sheet, row, col, ask);
    }

    /** Takes the protection off the sheet. */
    public static void unprotect(SheetModel sheet) {
        sheet.unprotect(null);
    }
}
