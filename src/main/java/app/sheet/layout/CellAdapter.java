package app.sheet.layout;

import app.model.sheet.SheetModel;
import emo.doors.CellData;

/**
 * CellAdapter of the sheet (app.sheet.layout).
 */
public class CellAdapter {

    public static void adapt(CellData p0, SheetModel p1) {
    }
}
