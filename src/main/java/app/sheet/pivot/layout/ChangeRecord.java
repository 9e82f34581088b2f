package app.sheet.pivot.layout;

import emo.doors.undo.Change;

/**
 * ChangeRecord of the sheet (app.sheet.pivot.layout).
 */
public class ChangeRecord extends Change {
    private int y;
    private int x;
    private Object p0;

    public ChangeRecord(Object p0, int x, int y) {
        this.p0 = p0;
        this.x = x;
        this.y = y;
    }
}
