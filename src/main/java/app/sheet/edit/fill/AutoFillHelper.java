package app.sheet.edit.fill;

import app.model.sheet.Workbook;

/**
 * AutoFillHelper of the sheet (app.sheet.edit.fill).
 */
public class AutoFillHelper {

    public static void refreshAutoFill(Workbook p0, int p1) {
    }
}
