package emo.sheet.layout;

import emo.doors.CellRange;
import java.util.Comparator;

/**
 * Orders the door (merged block) ranges of a sheet by their first row, then their first column
 * ({@code byRow} true), or by their first column, then their first row.
 */
public class SheetIndexComparator implements Comparator<CellRange> {
    private final boolean byRow;

    public SheetIndexComparator(boolean byRow) {
        this.byRow = byRow;
    }

    @Override
    public int compare(CellRange a, CellRange b) {
        int first = byRow ? Integer.compare(a.getStartRow(), b.getStartRow())
                : Integer.compare(a.getStartColumn(), b.getStartColumn());
        if (first != 0) {
            return first;
        }
        return byRow ? Integer.compare(a.getStartColumn(), b.getStartColumn())
                : Integer.compare(a.getStartRow(), b.getStartRow());
    }
}
