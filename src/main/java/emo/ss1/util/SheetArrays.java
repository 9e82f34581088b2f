package emo.ss1.util;

import app.model.sheet.SheetModel;

/**
 * The sheet arrays of the spreadsheet: finding a sheet in an array of sheets.
 */
public class SheetArrays {

    /** The index in sheetModels of the sheet named text (names compare ignoring case), or -1. */
    public static int findSheetByName(String text, SheetModel[] sheetModels) {
        for (int i = 0; text != null && sheetModels != null && i < sheetModels.length; i++) {
            if (sheetModels[i] != null && text.equalsIgnoreCase(sheetModels[i].getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Whether sheetModel is one of sheetModels. */
    public static boolean containsSheet(SheetModel[] sheetModels, SheetModel sheetModel) {
        for (int i = 0; sheetModels != null && i < sheetModels.length; i++) {
            if (sheetModels[i] == sheetModel) {
                return true;
            }
        }
        return false;
    }
}
