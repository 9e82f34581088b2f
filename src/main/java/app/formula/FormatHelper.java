package app.formula;

import app.model.sheet.SheetModel;

/**
 * Class format helper used by the sheet program.
 */
public class FormatHelper {
    public static String toText(Object obj, int row, int col, SheetModel model, int baseRow, int baseCol) {
        return null;
    }
}
