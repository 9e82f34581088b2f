package app.sheet.recalc;

import emo.doors.CellRange;
import emo.sheet.PivotContainer;

/**
 * One link of a chain of ranges: a range on a sheet, and the next link. The recalculation keeps
 * the cells that wait to be computed in these chains.
 */
public class RangeNode {
    public RangeNode next;
    public PivotContainer sheet;
    public CellRange range;
    /** True for a node that is a snapshot copy, not taken from the tracker's pool. */
    public boolean copy;

    public RangeNode(RangeNode next, PivotContainer sheet, CellRange range, boolean copy) {
        this.next = next;
        this.sheet = sheet;
        this.range = range != null ? range : new CellRange();
        this.copy = copy;
    }

    public int getStartRow() {
        return range.getStartRow();
    }

    public int getStartColumn() {
        return range.getStartColumn();
    }

    public int getEndRow() {
        return range.getEndRow();
    }

    public int getEndColumn() {
        return range.getEndColumn();
    }
}
