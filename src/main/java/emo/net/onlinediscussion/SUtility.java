package emo.net.onlinediscussion;

import app.model.sheet.SheetModel;
import emo.doors.CellData;

/**
 * The class type of SUtility.
 */
public class SUtility {
    public static String getStringOfACell(SheetModel sheetModel, int n1, int n2, CellData cellData) {
        return null;
    }

    public static void showShareWorkBook(Object value1, Object value2) {
    }
}
