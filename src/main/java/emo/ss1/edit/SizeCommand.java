package emo.ss1.edit;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Undo record for the default row height ({@code isRow} true) or default column width. It is
 * made after the change, so it is handed the old size; undo keeps the size then and puts the old
 * one back, redo puts the kept one back.
 */
public class SizeCommand extends Change {
    private SheetModel sheet;
    private final int oldSize;
    private final int standardSize;
    private final boolean isRow;
    private int newSize;

    public SizeCommand(SheetModel sheet, int oldSize, int standardSize, boolean isRow) {
        this.sheet = sheet;
        this.oldSize = oldSize;
        this.standardSize = standardSize;
        this.isRow = isRow;
    }

    public int getStandardSize() {
        return standardSize;
    }

    @Override
    public boolean undo() {
        if (!super.undo() || sheet == null) {
            return false;
        }
        if (isRow) {
            newSize = sheet.getDefaultRowHeight();
            sheet.setDefaultRowHeight(oldSize);
        } else {
            newSize = sheet.getDefaultColumnWidth();
            sheet.setDefaultColumnWidth(oldSize);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo() || sheet == null) {
            return false;
        }
        if (isRow) {
            sheet.setDefaultRowHeight(newSize);
        } else {
            sheet.setDefaultColumnWidth(newSize);
        }
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
    }
}
