package app.sheet.pivot.layout;

import app.model.sheet.SheetModel;
import app.pivot.field.CellSet;
import java.util.Vector;

/**
 * HeaderLayout of the sheet (app.sheet.pivot.layout).
 */
public class HeaderLayout {

    public Object getItemIdAt(int p0, int p1, boolean p2) {
        // GEN
        return null;
    }

    public Object getItemIdAt(PivotItemModel p0, int p1, boolean p2) {
        // GEN
        return null;
    }

    public void fill(SheetModel p0, int p1, int p2, Object p3, CellSet p4) {
        // GEN
        
    }

    public void collectCells(Vector p0, Object p1) {
        // GEN
        
    }
}
