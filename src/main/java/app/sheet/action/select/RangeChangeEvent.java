package app.sheet.action.select;

import java.util.Vector;

/**
 * RangeChangeEvent of the sheet (app.sheet.action.select).
 */
public class RangeChangeEvent {
    private Vector ranges;
    private int changeFlags;

    public Vector getRanges() {
        return ranges;
    }

    public int getChangeFlags() {
        return changeFlags;
    }
}
