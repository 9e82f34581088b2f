package app.sheet.edit.pivot.core;

import app.model.sheet.SheetModel;
import java.util.Vector;

/**
 * PivotUtil of the sheet (app.sheet.edit.pivot.core).
 */
public class PivotUtil {

    public static emo.doors.undo.Change createMoveChange(SheetModel p0, SheetModel p1, int p2, int p3, int p4, int p5, int p6, int p7, boolean p8) {
        return null;
    }

    public static Vector findPivots(SheetModel p0, Object p1, Object p2, Object p3, Object p4) {
        return null;
    }
}
