/*
 * Holds the sheet, the old reference text and the formula cell of a replace step. The int n is not
 * kept, and undo and redo are inherited from Change.
 */
package app.print.action;

import app.calc.cell.FormulaCell;
import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Class replace action used by the sheet program.
 */
public class ReplaceAction extends Change {
    SheetModel sheet;
    String oldRef;
    FormulaCell entry;

    public ReplaceAction() {
    }

    public ReplaceAction(SheetModel sheet, int n, String oldRef, FormulaCell entry) {
        this.sheet = sheet;
        this.oldRef = oldRef;
        this.entry = entry;
    }
}
