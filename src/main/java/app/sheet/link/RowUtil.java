/*
 * Declares autoFit for an int with either a sheet model or a whole workbook as target.
 */
package app.sheet.link;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * RowUtil of the sheet (app.sheet.link).
 */
public class RowUtil {

    public static void autoFit(int p0, SheetModel p1) {
    }

    public static void autoFit(int p0, Workbook p1) {
    }
}
