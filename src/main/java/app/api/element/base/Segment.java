package app.api.element.base;

import emo.doors.CellRange;

/**
 * One row of a sheet element embedded in a text document: its text span start..end, the cell
 * range it shows, and whether it is hidden or shows the full row.
 */
public class Segment {

    private final int start;
    private final int end;
    private final CellRange range;
    private boolean hidden;
    private boolean full = true;
    private boolean released;

    public Segment(int start, int end, CellRange range) {
        this.start = start;
        this.end = end;
        this.range = range;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public CellRange getRange() {
        return range;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    /** Frees the segment's text from the element. */
    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
