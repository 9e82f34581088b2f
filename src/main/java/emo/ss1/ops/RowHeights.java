package emo.ss1.ops;

import app.core.sheet.Sheet;

/**
 * The class type of RowHeights.
 */
public class RowHeights {
    public static int fitHeight(Sheet sheet, int n) {
        return 0;
    }
}
