package emo.ss1.util;

import app.format.FormatOptions;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * The format applier of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FormatApplier {
    public static void apply(Workbook workbook, SheetModel sheetModel, int n1, int n2, int n3, int n4, FormatOptions formatOptions, int n5) {
    }
}
