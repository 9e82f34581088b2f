package app.sheet.annot.link;

import app.clip.paste.CellBlock;
import app.model.sheet.Assistant;

/**
 * LinkMover of the sheet (app.sheet.annot.link).
 */
public class LinkMover {

    public static emo.doors.undo.Change createMoveChange(CellBlock p0, Assistant p1) {
        return null;
    }
}
