package app.formula;

import app.model.sheet.SheetModel;

/**
 * Class format helper used by the sheet program.
 */
public class FormatHelper {
    public static String toText(Object objectValue, int n, int n2, SheetModel sheetModel, int n3, int n4) {
        return null;
    }
}
