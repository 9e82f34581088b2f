/*
 * One static entry point taking a workbook, a sheet, an object, a cell style, four ints, two chars
 * and a flag.
 */
package app.sheet.edit.paste;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.style.CellStyle;

/**
 * RangeAttributeSetter of the sheet (app.sheet.edit.paste).
 */
public class RangeAttributeSetter {

    public static void apply(Workbook p0, SheetModel p1, Object p2, CellStyle p3, int p4, int p5, int p6, int p7, char p8, char p9, boolean p10) {
    }
}
