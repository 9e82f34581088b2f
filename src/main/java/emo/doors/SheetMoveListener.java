package emo.doors;

import app.model.sheet.Workbook;

/**
 * The sheet move listener of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetMoveListener {
    public void onMove(Workbook workbook1, Workbook workbook2, int n1, int n2) {
    }
}
