package app.filter.xlsx;

import app.ss.util.ValueUtil;
import emo.doors.CellRange;
import emo.doors.address.CellAddress;

/**
 * The references and texts of xlsx parts: A1 references of cells and ranges (rows and columns
 * counted from 0 here, from 1 and A in the part).
 */
public class XlsxUtil {
    /** A formula or error text as xlsx writes it; the program writes them as the part does. */
    public static String toExcelText(String stringValue) {
        return stringValue;
    }

    /** The A1 reference of the cells of the address, e.g. "A1:C5". */
    public static String addressRef(CellAddress cellAddress) {
        return cellAddress == null ? null : areaRef(cellAddress.getStartRow(), cellAddress.getStartColumn(),
                cellAddress.getEndRow(), cellAddress.getEndColumn());
    }

    /** The A1 reference of the range, e.g. "A1:C5". */
    public static String rangeRef(CellRange cellRange) {
        return cellRange == null ? null : areaRef(cellRange.getStartRow(), cellRange.getStartCol(),
                cellRange.getEndRow(), cellRange.getEndCol());
    }

    /** The A1 reference of rows startrow..endrow and columns startcol..endcol, e.g. "A3:D7". */
    public static String areaRef(int startrow, int startcol, int endrow, int endcol) {
        return ValueUtil.getRangeName(startrow, startcol, endrow, endcol);
    }
}
