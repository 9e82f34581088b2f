package emo.ss1.edit;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Undo record for one style index: of a cell, of a whole column (row -1) or of a whole row
 * (column -1). It is given the old index; undo keeps the index as it is then and puts the old
 * one back, redo puts the kept one back.
 */
public class CellCommand extends Change {
    private SheetModel sheet;
    private final int row;
    private final int column;
    private final int oldIndex;
    private final int mode;
    private int newIndex;

    public CellCommand(SheetModel sheet, int row, int column, int oldIndex, int mode) {
        this.sheet = sheet;
        this.row = row;
        this.column = column;
        this.oldIndex = oldIndex;
        this.mode = mode;
    }

    private int currentIndex() {
        if (row < 0) {
            return sheet.getColumnStyleIndex(column);
        }
        if (column < 0) {
            return sheet.getRowStyleIndex(row);
        }
        return sheet.getStyleIndex(row, column);
    }

    private void apply(int index) {
        if (row < 0) {
            sheet.setColumnStyleIndex(column, index, mode);
        } else if (column < 0) {
            sheet.setRowStyleIndex(row, index, mode);
        } else {
            sheet.setStyleIndex(row, column, index, mode);
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo() || sheet == null) {
            return false;
        }
        newIndex = currentIndex();
        apply(oldIndex);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo() || sheet == null) {
            return false;
        }
        apply(newIndex);
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
    }
}
