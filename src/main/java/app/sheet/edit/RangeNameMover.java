/*
 * Both createMoveChange overloads, one taking an AppContext and one a SheetModel, return null, so
 * no undoable change is produced.
 */
package app.sheet.edit;

import app.model.sheet.SheetModel;
import emo.system.AppContext;

/**
 * RangeNameMover of the sheet (app.sheet.edit).
 */
public class RangeNameMover {

    public static emo.doors.undo.Change createMoveChange(AppContext p0, String p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8) {
        return null;
    }

    public static emo.doors.undo.Change createMoveChange(Object p0, String p1, SheetModel p2, int p3, int p4, int p5, int p6, int p7, int p8) {
        return null;
    }
}
