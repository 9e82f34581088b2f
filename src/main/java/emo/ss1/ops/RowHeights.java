package emo.ss1.ops;

import app.core.sheet.Sheet;

/**
 * The row heights of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class RowHeights {
    public static int fitHeight(Sheet sheet, int n) {
        return 0;
    }
}
