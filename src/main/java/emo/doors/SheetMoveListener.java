package emo.doors;

import app.model.sheet.Workbook;

/**
 * The class type of SheetMoveListener.
 */
public class SheetMoveListener {
    public void onMove(Workbook workbook1, Workbook workbook2, int n1, int n2) {
    }
}
