/*
 * Holds one static factory that takes a workbook and eight untyped arguments and answers with an
 * undo Change.
 */
package app.sheet.view;

import app.model.sheet.Workbook;

/**
 * ViewRangeMover of the sheet (app.sheet.view).
 */
public class ViewRangeMover {

    public static emo.doors.undo.Change createMoveChange(Workbook p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8) {
        return null;
    }
}
