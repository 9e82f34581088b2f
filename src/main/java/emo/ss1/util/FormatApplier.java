package emo.ss1.util;

import app.format.FormatOptions;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * The format applier of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FormatApplier {
    public static void apply(Workbook workbook, SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol, FormatOptions formatOptions, int flags) {
    }
}
