package emo.sheet.layout;

import emo.doors.CellRange;
import java.util.Comparator;

/**
 * Orders cell ranges by their first row, then their first column ({@code byRow} true), or by
 * their first column, then their first row, the last first: CellArrayUtil.sortDoors keeps each
 * range lying before the one kept last, and RowHeightKit goes from the end of the list down.
 */
public class RangeComparator implements Comparator<CellRange> {
    private final boolean byRow;

    public RangeComparator(boolean byRow) {
        this.byRow = byRow;
    }

    @Override
    public int compare(CellRange a, CellRange b) {
        int first = byRow ? Integer.compare(b.getStartRow(), a.getStartRow())
                : Integer.compare(b.getStartColumn(), a.getStartColumn());
        if (first != 0) {
            return first;
        }
        return byRow ? Integer.compare(b.getStartColumn(), a.getStartColumn())
                : Integer.compare(b.getStartRow(), a.getStartRow());
    }
}
