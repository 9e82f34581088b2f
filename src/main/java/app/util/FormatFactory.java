package app.util;

import app.model.cell.CellFormat;
import emo.doors.CellData;

/**
 * Class format factory used by the sheet program.
 */
public class FormatFactory {
    public static CellData createCellData(CellFormat st) {
        return null;
    }

    public static CellFormat createFormat(int n, int n2, int n3, int rGB) {
        return null;
    }
}
