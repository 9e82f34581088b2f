package app.util;

import emo.doors.CellRange;
import java.util.Vector;

/**
 * Class range util used by the sheet program.
 */
public class RangeUtil {
    public static Vector addRange(Vector validationRanges, CellRange cellRange) {
        return null;
    }
}
