package emo.ss1.edit;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Undo record for the style index of a whole row ({@code isRow} true) or a whole column. It is
 * made before the change and keeps the index as it was; undo and redo swap the kept index with
 * the sheet's.
 */
public class RowCommand extends Change {
    private SheetModel sheet;
    private final int index;
    private final boolean isRow;
    private int kept;

    public RowCommand(SheetModel sheet, int index, boolean isRow) {
        this.sheet = sheet;
        this.index = index;
        this.isRow = isRow;
        this.kept = current();
    }

    private int current() {
        return sheet == null ? 0 : isRow ? sheet.getRowStyleIndex(index) : sheet.getColumnStyleIndex(index);
    }

    private void swap() {
        int now = current();
        if (isRow) {
            sheet.setRowStyleIndex(index, kept, 0);
        } else {
            sheet.setColumnStyleIndex(index, kept, 0);
        }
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
