package app.sheet.edit.text;

import app.model.sheet.Workbook;
import app.ss.util.ValueUtil;
import emo.doors.CellRange;

/**
 * The text of a range as the drag tip shows it: A1 for one cell, A1:C4 for a block; compact
 * leaves out the second corner of a one-cell range only.
 */
public class RangeTextUtil {

    private RangeTextUtil() {
    }

    public static String getRangeText(Workbook book, CellRange range, boolean compact) {
        if (range == null) {
            return null;
        }
        String first = ValueUtil.toCellName(range.getStartRow(), range.getStartColumn());
        if (range.getStartRow() == range.getEndRow() && range.getStartColumn() == range.getEndColumn()) {
            return compact ? first : first + ":" + first;
        }
        return first + ":" + ValueUtil.toCellName(range.getEndRow(), range.getEndColumn());
    }
}
