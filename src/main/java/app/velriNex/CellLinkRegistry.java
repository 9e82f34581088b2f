package app.velriNex;

import app.model.sheet.Workbook;

/**
 * Class cell link registry used by the sheet program.
 */
public class CellLinkRegistry {
    static boolean pending;
    static Workbook sourceSheet;
    static int sourceRow;
    static Object sourceCol;

    public static void setSource(Workbook workbook, String stringValue) {
    }

    public static boolean hasPending() {
        return pending;
    }

    public static Workbook getSourceSheet() {
        return sourceSheet;
    }

    public static int getSourceRow() {
        return sourceRow;
    }

    public static Object getSourceCol() {
        return sourceCol;
    }
}
