/*
 * Undoable step holding two prepared maps for one sheet. Undo applies undoRefs and redo applies
 * redoRefs through SheetRanges.applyCellsWithFlags with flag 0. The maps are kept as given, so the
 * caller must not change them afterwards. release clears the context reference.
 */
package app.sheet.edit;

import emo.doors.al.UndoableAction;
import emo.system.AppContext;

import java.util.HashMap;

class RestoreRefsAction extends UndoableAction {

    private static final long serialVersionUID = 1L;
    private AppContext book;
    private String sheetName;
    private int sheetIndex;
    private HashMap undoRefs;
    private HashMap redoRefs;

    RestoreRefsAction(AppContext book, String sheetName, int sheetIndex,
            HashMap undoRefs, HashMap redoRefs) {
        this.book = book;
        this.sheetName = sheetName;
        this.sheetIndex = sheetIndex;
        this.undoRefs = undoRefs;
        this.redoRefs = redoRefs;
    }

    @Override
    public boolean undo() {
        super.undo();
        // The workbook used for recalculation is looked up again by name on each call.
        SheetRanges.applyCellsWithFlags(book, sheetName, sheetIndex, undoRefs, 0);
        SheetRanges.recalcIfActive(SheetRanges.getModel(book, sheetName));
        return true;
    }

    @Override
    public boolean redo() {
        super.redo();
        SheetRanges.applyCellsWithFlags(book, sheetName, sheetIndex, redoRefs, 0);
        // Both undo and redo ask for a recalculation after applying their map.
        SheetRanges.recalcIfActive(SheetRanges.getModel(book, sheetName));
        return true;
    }

    @Override
    public void release() {
        book = null;
    }
}
