package app.sheet.model;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;

/**
 * PivotItem of the sheet (app.sheet.model).
 */
public interface PivotItem extends app.doc.model.PivotItem {
    CellRange getDataArea();
    SheetModel getSheet();
    int getId();
}
