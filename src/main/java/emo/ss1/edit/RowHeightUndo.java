package emo.ss1.edit;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Undo record for the height of a row ({@code isRow} true) or the width of a column. It is made
 * before the change and keeps the size as it was; undo and redo swap the kept size with the
 * sheet's.
 */
public class RowHeightUndo extends Change {
    protected SheetModel sheet;
    protected final int index;
    protected final boolean isRow;
    private int kept;

    public RowHeightUndo(SheetModel sheet, int index, boolean isRow) {
        this.sheet = sheet;
        this.index = index;
        this.isRow = isRow;
        this.kept = current();
    }

    private int current() {
        return sheet == null ? 0 : isRow ? sheet.getRowHeight(index) : sheet.getColumnWidth(index);
    }

    private void swap() {
        int now = current();
        if (isRow) {
            sheet.setRowHeight(index, kept, true);
        } else {
            sheet.setColumnWidth(index, kept, true);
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
