/*
 * An undo change that keeps a paste's context and references exactly as the constructor receives
 * them.
 */
package app.sheet.edit.paste;

import emo.doors.undo.Change;

/**
 * PasteRecord of the sheet (app.sheet.edit.paste).
 */
public class PasteRecord extends Change {
    private Object refs;
    private Object context;

    public PasteRecord(Object context, Object refs) {
        this.context = context;
        this.refs = refs;
    }
}
