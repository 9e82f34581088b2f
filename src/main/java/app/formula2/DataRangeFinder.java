package app.formula2;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.BlockRange;
import emo.doors.CellRange;
import emo.sheet.layout.CellArrayUtil;
import emo.system.AppContext;

/**
 * Finds the data list a cell lies in (the advanced filter's list range from one cell).
 */
public class DataRangeFinder {
    Workbook workbook;

    public DataRangeFinder() {
    }

    public DataRangeFinder(Workbook workbook) {
        this.workbook = workbook;
    }

    /** The list around the sheet's active cell (CellArrayUtil.findDataRegion). */
    public static BlockRange findDataRange(SheetModel doc) {
        CellRange r = CellArrayUtil.findDataRegion(doc, doc.getActiveRow(), doc.getActiveColumn());
        return new BlockRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
    }

    public boolean selectCells(AppContext appContext, int[] ints) {
        return false;
    }
}
