package emo.ss1.undo;

import app.model.sheet.SheetModel;
import emo.ss1.edit.RowHeightUndo;

/**
 * Undo record for a row height or column width written by a paste; see {@link RowHeightUndo}.
 * A sheet given under another type than the sheet model records nothing.
 */
public class RowHeightEdit extends RowHeightUndo {

    public RowHeightEdit(SheetModel sheet, int index, boolean isRow) {
        super(sheet, index, isRow);
    }

    public RowHeightEdit(Object sheet, int index, boolean isRow) {
        super(sheet instanceof SheetModel ? (SheetModel) sheet : null, index, isRow);
    }
}
