package b.a2.ui.range;

import emo.doors.CellRange;

/**
 * Questions about the shape of a cell range.
 */
public class RangeChecker {

    private RangeChecker() {
    }

    public static boolean isSingleCell(CellRange range) {
        return range != null && range.getStartRow() == range.getEndRow()
                && range.getStartColumn() == range.getEndColumn();
    }
}
