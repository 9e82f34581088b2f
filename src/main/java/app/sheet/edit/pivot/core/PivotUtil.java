package app.sheet.edit.pivot.core;

import app.model.sheet.SheetModel;
import java.util.Vector;

/**
 * PivotUtil of the sheet (app.sheet.edit.pivot.core).
 */
public class PivotUtil {

    public static emo.doors.undo.Change createMoveChange(SheetModel p0, SheetModel p1, int p2, int p3, int p4, int p5, int p6, int p7, boolean p8) {
        // rows and columns in, columns and rows out: the tables wholly in the block move with it
        return app.sheet.pivot.layout.SheetHitUtil.moveObjectsBetween(p0, p1, p3, p2, p5, p4, p7, p6, p8);
    }

    /**
     * The pivot tables of sheet p0 whose range lies in rows p1..p3 and columns p2..p4 (the bounds
     * are Integers); an empty list when there are none.
     */
    public static Vector findPivots(SheetModel p0, Object p1, Object p2, Object p3, Object p4) {
        Vector found = new Vector();
        app.core.model.PivotItem[] pivots = p0 == null ? null : p0.getPivots();
        if (pivots == null || !(p1 instanceof Number) || !(p2 instanceof Number) || !(p3 instanceof Number)
                || !(p4 instanceof Number)) {
            return found;
        }
        for (app.core.model.PivotItem pivot : pivots) {
            emo.doors.CellRange r = pivot == null ? null : pivot.getRange();
            if (r != null && r.getStartRow() >= ((Number) p1).intValue() && r.getStartColumn() >= ((Number) p2).intValue()
                    && r.getEndRow() <= ((Number) p3).intValue() && r.getEndColumn() <= ((Number) p4).intValue()) {
                found.add(pivot);
            }
        }
        return found;
    }
}
