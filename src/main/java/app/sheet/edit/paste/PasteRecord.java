package app.sheet.edit.paste;

import emo.doors.undo.Change;

/**
 * PasteRecord of the sheet (app.sheet.edit.paste).
 */
public class PasteRecord extends Change {
    private Object p1;
    private Object p0;

    public PasteRecord(Object p0, Object p1) {
        this.p0 = p0;
        this.p1 = p1;
    }
}
