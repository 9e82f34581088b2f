/*
 * Keeps the workbook it was made with; fillFromSource and copyFromSource take the same seven
 * arguments and both return null.
 */
package app.sheet.data.series;

import app.model.sheet.Workbook;
import emo.doors.CellRange;

/**
 * RangeFiller of the sheet (app.sheet.data.series).
 */
public class RangeFiller {
    private Workbook sheetHandle;

    public RangeFiller(Workbook sheetHandle) {
        this.sheetHandle = sheetHandle;
    }

    public Object fillFromSource(Object p0, String p1, Object p2, Object p3, int p4, Object p5, Object p6) {
        return null;
    }

    public Object copyFromSource(Object p0, String p1, Object p2, Object p3, int p4, Object p5, Object p6) {
        return null;
    }

    /**
     * Returns 0 for any arguments, a null range included.
     */
    public static int fill(Object p0, Object p1, CellRange p2) {
        return 0;
    }
}
