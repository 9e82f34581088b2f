package app.formula2;

import app.model.sheet.SheetModel;
import emo.doors.BlockRange;

/**
 * Class data range finder used by the sheet program.
 */
public class DataRangeFinder {
    public static BlockRange findDataRange(SheetModel sheetModel) {
        return null;
    }
}
