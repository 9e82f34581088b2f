package app.clip.paste;

import app.model.sheet.Assistant;
import emo.doors.undo.Change;
import emo.system.link.ClipItem;

/**
 * The cells of a cut pasted by PasteHandler's applyResults: the clip's block moves onto the
 * target, as a dragged block does.
 */
public class FillPaste {

    private FillPaste() {
    }

    /** Moves the cells of item onto target (CellPasteHelper.createPasteAction) and returns the change. */
    public static Change setFillFlags(ClipItem item, Assistant target, byte fillType) {
        return CellPasteHelper.createPasteAction(item, target, fillType);
    }
}
