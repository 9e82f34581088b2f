package app.formula2;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.BlockRange;
import emo.system.AppContext;

/**
 * Class data range finder used by the sheet program.
 */
public class DataRangeFinder {
    Workbook workbook;

    public DataRangeFinder() {
    }

    public DataRangeFinder(Workbook workbook) {
        this.workbook = workbook;
    }

    public static BlockRange findDataRange(SheetModel doc) {
        return null;
    }

    public boolean selectCells(AppContext appContext, int[] ints) {
        return false;
    }
}
