package app.sheet.ops;

import app.core.sheet.Sheet;

/**
 * ClearSupport of the sheet (app.sheet.ops).
 */
public class ClearSupport {

    public static emo.doors.undo.Edit clearCommand(Sheet p0, int p1, int p2, int p3, int p4, int p5) {
        return null;
    }
}
