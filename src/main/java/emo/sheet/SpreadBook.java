package emo.sheet;

import app.model.sheet.Assistant;
import app.model.sheet.SheetModel;
import emo.doors.undo.ChangeList;

/**
 * The workbook as a move of cells sees it (CellPasteHelper): it is told before and after cells
 * move and says whether ranges may take a paste. SheetBase, the workbook, is this.
 */
public abstract class SpreadBook {

    public abstract void notifyPaste(SheetModel[] srcSheets, emo.doors.CellRange[] srcRanges, SheetModel[] dstSheets,
            emo.doors.CellRange[] dstRanges, int flags, boolean before, ChangeList changes);

    public abstract boolean canPaste(SheetModel[] sheets, emo.doors.CellRange[] ranges, Assistant assistant, int flags,
            int mode);
}
