package app.common;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * Sheet helper.
 */
public class SheetHelper {

    public static boolean isMergeAllowed(Workbook workbook, SheetModel sheetModel) {
        return false;
    }
}
