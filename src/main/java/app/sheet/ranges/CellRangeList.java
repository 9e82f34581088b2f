package app.sheet.ranges;

import java.util.Vector;

/**
 * A list of cell ranges, such as the selection of a pane.
 */
public class CellRangeList {
    private final Vector ranges;

    public CellRangeList() {
        this(new Vector());
    }

    public CellRangeList(Vector ranges) {
        this.ranges = ranges != null ? ranges : new Vector();
    }

    public Vector getRanges() {
        return ranges;
    }

    public int size() {
        return ranges.size();
    }
}
