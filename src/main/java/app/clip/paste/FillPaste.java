package app.clip.paste;

import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import emo.doors.undo.Change;
import emo.system.link.ClipItem;

/**
 * The fill flags of a paste filled across sheets: each target sheet that an item is filled into
 * is marked as changed by a paste (state 16777216, as a plain paste marks its sheet).
 */
public class FillPaste {

    private FillPaste() {
    }

    /**
     * Marks the sheet of target as filled by item when fillType asks for a fill (non-zero). The
     * mark is a state of the sheet, not an edit, so no undoable change results and null is
     * returned (a change list skips it).
     */
    public static Change setFillFlags(ClipItem item, Assistant target, byte fillType) {
        if (item == null || target == null || fillType == 0) {
            return null;
        }
        SheetModel sheet = target.getSheet();
        if (sheet != null) {
            sheet.markState(16777216L);
        }
        return null;
    }
}
