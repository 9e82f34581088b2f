/*
 * Two static sheet helpers: a compatibility check that returns false and a clear-command builder
 * that returns null, whatever the arguments.
 */
package app.sheet.ops.array.check;

import app.core.sheet.Sheet;

/**
 * ArrayFormulas of the sheet (app.sheet.ops.array.check).
 */
public class ArrayFormulas {

    public static boolean isCompatible(Sheet p0, int p1, int p2, int p3, int p4, boolean p5) {
        return false;
    }

    public static emo.doors.undo.Edit clearCommand(Sheet p0, int p1, int p2, int p3, int p4) {
        return null;
    }
}
