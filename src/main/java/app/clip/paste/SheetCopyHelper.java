package app.clip.paste;

import app.model.sheet.Assistant;
import emo.doors.undo.Change;
import emo.ss1.undo.FormatVersionEdit;

/**
 * Undo steps of a copy between sheets: the data ranges copied with the cells, and the format
 * state of the target sheet.
 */
public class SheetCopyHelper {

    /** The data-range copy command over the target block (null when there is nothing to copy). */
    public static Change createCopyCommand(Assistant target) {
        return SheetClipUtils.createCopyCommand(target.getSheetModel(), target);
    }

    /**
     * The format state of the target sheet, kept for undo after the styles of the source were
     * written into it.
     */
    public static Change createStyleEdit(Assistant source, Assistant target, boolean acrossSheets) {
        return target.getSheetModel() == null ? null : new FormatVersionEdit(target.getSheetModel());
    }
}
