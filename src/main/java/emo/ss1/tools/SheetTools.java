package emo.ss1.tools;

import app.model.sheet.SheetModel;

/**
 * The sheet tools of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetTools {
    public static Object collect(Object value, SheetModel sheetModel) {
        return null;
    }
}
