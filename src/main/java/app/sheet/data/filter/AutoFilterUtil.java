package app.sheet.data.filter;

import app.datasource.CellFilters;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * AutoFilterUtil of the sheet (app.sheet.data.filter).
 */
public class AutoFilterUtil {

    /** The filters of the sheet (made when the sheet has none yet). */
    public static CellFilters getFilterData(Workbook book, SheetModel sheet) {
        return CellFilters.obtain(book, sheet);
    }
}
