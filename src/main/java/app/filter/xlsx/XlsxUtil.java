package app.filter.xlsx;

import emo.doors.CellRange;
import emo.doors.address.CellAddress;

/**
 * Class xlsx util used by the sheet program.
 */
public class XlsxUtil {
    public static String toExcelText(String stringValue) {
        return null;
    }

    public static String addressRef(CellAddress cellAddress) {
        return null;
    }

    public static String rangeRef(CellRange cellRange) {
        return null;
    }

    public static String areaRef(int startrow, int startcol, int endrow, int endcol) {
        return null;
    }
}
