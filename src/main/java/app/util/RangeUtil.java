package app.util;

import emo.doors.CellRange;
import java.util.Vector;

/**
 * Class range util used by the sheet program.
 */
public class RangeUtil {
    /** Adds the range to the list (a new list when it is null) and returns the list. */
    public static Vector addRange(Vector validationRanges, CellRange cellRange) {
        Vector ranges = validationRanges == null ? new Vector() : validationRanges;
        if (cellRange != null) {
            ranges.add(cellRange);
        }
        return ranges;
    }
}
