package app.sheet.ranges;

import java.util.Vector;

/**
 * CellRangeList of the sheet (app.sheet.ranges).
 */
public class CellRangeList {
    private Vector ranges;

    public Vector getRanges() {
        return ranges;
    }
}
