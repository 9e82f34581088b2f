package emo.ss1.edit;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Undo record for the sheet-wide style index. Made before the change it keeps the index as it
 * is; made after, it is handed the old index. Undo and redo swap the kept index with the
 * sheet's.
 */
public class SheetCommand extends Change {
    private SheetModel sheet;
    private int kept;

    public SheetCommand(SheetModel sheet) {
        this(sheet, sheet == null ? -1 : sheet.getSheetStyleIndex());
    }

    public SheetCommand(SheetModel sheet, int oldIndex) {
        this.sheet = sheet;
        this.kept = oldIndex;
    }

    private void swap() {
        int now = sheet.getSheetStyleIndex();
        sheet.setSheetStyleIndex(kept);
        kept = now;
    }

    @Override
    public boolean undo() {
        if (!super.undo() || sheet == null) {
            return false;
        }
        swap();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo() || sheet == null) {
            return false;
        }
        swap();
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
    }
}
