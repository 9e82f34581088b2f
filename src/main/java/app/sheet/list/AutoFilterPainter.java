package app.sheet.list;

import app.model.sheet.SheetModel;
import app.shape.SheetTableView;
import emo.doors.CellRange;
import java.util.Vector;

/**
 * AutoFilterPainter of the sheet (app.sheet.list).
 */
public class AutoFilterPainter {

    public SheetTableView findList(SheetModel p0, int p1, int p2, int p3, int p4) {
        // GEN
        return null;
    }

    public boolean canCreate(SheetModel p0, CellRange[] p1) {
        // GEN
        return false;
    }

    public Vector updateMenus(SheetModel p0, CellRange[] p1, boolean p2) {
        // GEN
        return null;
    }
}
