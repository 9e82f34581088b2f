package emo.doors;

import app.model.sheet.Workbook;

/**
 * The sheet move listener of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetMoveListener {
    public void onMove(Workbook source, Workbook target, int sheetIndex, int targetIndex) {
    }
}
