package emo.sheet;

import app.clip.paste.CellRange;
import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import emo.doors.undo.ChangeList;

/**
 * The class type of SpreadBook.
 */
public class SpreadBook {
    public void notifyPaste(SheetModel[] sheetModels1, CellRange[] cellRanges, SheetModel[] sheetModels2, int n1, int n2, boolean flag, ChangeList changeList) {
    }

    public boolean canPaste(SheetModel[] sheetModels, int n1, Assistant assistant, int n2, int n3) {
        return false;
    }
}
