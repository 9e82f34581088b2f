package app.sheet.action.select;

import java.util.Vector;

/**
 * RangeChangeEvent of the sheet (app.sheet.action.select).
 */
public class RangeChangeEvent {
    private Vector ranges;
    private int changeFlags;

    public RangeChangeEvent() {
    }

    /** A change of the ranges a program holds (its selection or the cell it edits). */
    public RangeChangeEvent(Vector ranges, int changeFlags) {
        this.ranges = ranges;
        this.changeFlags = changeFlags;
    }

    public Vector getRanges() {
        return ranges;
    }

    public int getChangeFlags() {
        return changeFlags;
    }
}
