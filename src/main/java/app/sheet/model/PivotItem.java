package app.sheet.model;

import app.doc.model.PivotItem;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;

/**
 * PivotItem of the sheet (app.sheet.model).
 */
public interface PivotItem extends PivotItem {
    CellRange getDataArea();
    SheetModel getSheet();
    int getId();
}
