package app.util;

import app.model.cell.CellFormat;
import emo.doors.CellData;

/**
 * Class format factory used by the sheet program.
 */
public class FormatFactory {
    public static CellData createCellData(CellFormat cellFormat) {
        return null;
    }
}
