/*
 * Static record of a pending link source: a flag and the source sheet, row and column, read
 * through the getters. setSource takes a workbook and sheet name but changes none of these fields.
 */
package app.velriNex;

import app.model.sheet.Workbook;

/**
 * Class cell link registry used by the sheet program.
 */
public class CellLinkRegistry {
    static boolean pending;
    static int sourceSheet;
    static int sourceRow;
    static int sourceCol;

    public static void setSource(Workbook wb, String sheetName) {
    }

    public static boolean hasPending() {
        return pending;
    }

    public static int getSourceSheet() {
        return sourceSheet;
    }

    public static int getSourceRow() {
        return sourceRow;
    }

    public static int getSourceCol() {
        return sourceCol;
    }
}
