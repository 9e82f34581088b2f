/*
 * One static method over a workbook, a sheet and four ints, whose body does nothing.
 */
package app.sheet.dialog.border;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * BorderCalculator of the sheet (app.sheet.dialog.border).
 */
public class BorderCalculator {

    public static void calcDoorBorders(Workbook p0, SheetModel p1, int p2, int p3, int p4, int p5) {
    }
}
