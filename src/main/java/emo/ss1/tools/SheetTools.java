package emo.ss1.tools;

import app.model.sheet.SheetModel;

/**
 * The class type of SheetTools.
 */
public class SheetTools {
    public static Object collect(Object value, SheetModel sheetModel) {
        return null;
    }
}
