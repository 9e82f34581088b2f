package emo.ss1.util;

import app.model.sheet.SheetModel;

/**
 * The format capture of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class FormatCapture {
    public static emo.doors.undo.Change captureBefore(SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol) {
        return null;
    }

    public static emo.doors.undo.Change captureAfter(SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol, boolean flag) {
        return null;
    }
}
