/*
 * Holds a table object and an x, y position as an undo change; the constructor only stores the
 * three values.
 */
package app.sheet.pivot.layout;

import emo.doors.undo.Change;

/**
 * ChangeRecord of the sheet (app.sheet.pivot.layout).
 */
public class ChangeRecord extends Change {
    private int y;
    private int x;
    private Object table;

    public ChangeRecord(Object table, int x, int y) {
        this.table = table;
        this.x = x;
        this.y = y;
    }
}
