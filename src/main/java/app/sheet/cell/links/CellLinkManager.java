/*
 * Holds one workbook, sheet, cell position (row and column), selection index and ready flag in
 * static fields, so every caller sees the same values through the static getters.
 */
package app.sheet.cell.links;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * CellLinkManager of the sheet (app.sheet.cell.links).
 */
public class CellLinkManager {
    private static Workbook workbook;
    private static SheetModel sheet;
    private static int row;
    private static int column;
    private static int selectionIndex;
    /**
     * Starts false, as a boolean field does, until something sets it.
     */
    private static boolean sheetReady;

    public static Workbook getWorkbook() {
        return workbook;
    }

    public static SheetModel getSheet() {
        return sheet;
    }

    public static int getRow() {
        return row;
    }

    public static int getColumn() {
        return column;
    }

    public static int getSelectionIndex() {
        return selectionIndex;
    }

    public static boolean isSheetReady() {
        return sheetReady;
    }
}
