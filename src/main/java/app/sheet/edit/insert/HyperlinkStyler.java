/*
 * Both applyLinkStyle overloads, one for a Sheet and one for a SheetModel, ignore their arguments
 * and return null, so callers receive no Change to record.
 */
package app.sheet.edit.insert;

import app.core.sheet.Sheet;
import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * HyperlinkStyler of the sheet (app.sheet.edit.insert).
 */
public class HyperlinkStyler {

    public static Change applyLinkStyle(Sheet p0, int p1, int p2, int p3, int p4, boolean p5, int p6) {
        return null;
    }

    public static Change applyLinkStyle(SheetModel p0, int p1, int p2, int p3, int p4, boolean p5, int p6) {
        return null;
    }
}
