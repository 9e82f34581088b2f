package app.sheet.edit.flags;

import app.model.sheet.Workbook;

/**
 * RangeFlagApplier of the sheet (app.sheet.edit.flags).
 */
public class RangeFlagApplier {

    public static void apply(char p0, Workbook p1, int[] p2, int[][] p3, String p4) {
    }
}
