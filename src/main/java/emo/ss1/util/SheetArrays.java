package emo.ss1.util;

import app.model.sheet.SheetModel;

/**
 * The class type of SheetArrays.
 */
public class SheetArrays {
    public static int findSheetByName(String text, SheetModel[] sheetModels) {
        return 0;
    }

    public static boolean containsSheet(SheetModel[] sheetModels, SheetModel sheetModel) {
        return false;
    }
}
