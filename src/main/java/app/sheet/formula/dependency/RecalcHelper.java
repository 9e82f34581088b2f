package app.sheet.formula.dependency;

import app.model.sheet.SheetModel;
import app.sheet.recalc.RangeTracker;
import emo.doors.undo.Change;

/**
 * Undoable changes that keep the formula dependencies of a sheet right across undo and redo.
 */
public final class RecalcHelper {

    private RecalcHelper() {
    }

    /** A change that records the formulas of sheet again when it is undone or redone. */
    public static Change createRecalcChange(Object sheet, boolean recalc) {
        return sheet instanceof SheetModel ? RangeTracker.createRecalcChange((SheetModel) sheet, recalc)
                : RangeTracker.createUpdate(sheet, recalc);
    }
}
