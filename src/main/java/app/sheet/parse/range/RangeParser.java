package app.sheet.parse.range;

import app.model.sheet.Workbook;

/**
 * RangeParser of the sheet (app.sheet.parse.range).
 */
public class RangeParser {
    private static boolean valid;
    private static Workbook workbook;
    private static int sheetIndex;
    private static int row;
    private static int column;

    public static void parse(Workbook p0, String p1) {
        // GEN
        
    }

    public static boolean isValid() {
        return valid;
    }

    public static Workbook getWorkbook() {
        return workbook;
    }

    public static int getSheetIndex() {
        return sheetIndex;
    }

    public static int getRow() {
        return row;
    }

    public static int getColumn() {
        return column;
    }
}
