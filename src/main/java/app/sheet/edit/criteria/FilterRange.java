package app.sheet.edit.criteria;

import app.doors.obj.FilterCriteria;
import app.model.sheet.SheetModel;
import emo.interfaces.graphics.ISolidObject;

/**
 * FilterRange of the sheet (app.sheet.edit.criteria).
 */
public class FilterRange {
    public boolean startRow;
    public boolean startColumn;
    public boolean endRow;
    public int endColumn;
    private FilterCriteria[] criteria;

    public void bindObject(Object p0, ISolidObject p1) {
        // GEN
        
    }

    public void attachModel(SheetModel p0) {
        // GEN
        
    }

    public FilterCriteria[] getCriteria() {
        return criteria;
    }
}
