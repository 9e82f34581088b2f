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

    public static CellFormat createFormat(int type, int index, int style, int rGB) {
        return null;
    }
}
