package app.api.element.base;

import emo.doors.CellRange;

/**
 * Segment.
 */
public class Segment {

    private boolean full;
    private int start;
    private CellRange range;
    private boolean hidden;
    private int end;

    public boolean isFull() {
        return full;
    }

    public int getStart() {
        return start;
    }

    public CellRange getRange() {
        return range;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getEnd() {
        return end;
    }

    public void release() {
    }
}
