/*
 * Undoable step that restores or re-applies formula reference state for a batch of saved cells,
 * working through the state of a RefShifter owner (its sheet, columns, mode and two flags). The
 * constructor keeps copies of up to three target arrays. Undo raises one owner flag, calls
 * prepare, puts saved formulas back for primary and move targets, re-adjusts secondary cells in
 * place, then marks each owner column as range-tracked. Redo lowers the same flag, calls prepare
 * with isUndo, and marks the columns as untracked without touching any cell.
 */
package app.sheet.edit;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.recalc.RangeTracker;
import app.sheet.recalc.RecalcEngine;
import emo.doors.DocumentModel;
import emo.doors.al.UndoableAction;
import emo.ss1.cell.ValueHolder;

class BatchRefAction extends UndoableAction {

    private RefTarget[] moveTargets;
    private RefTarget[] primaryTargets;
    private RefTarget[] secondaryTargets;
    final RefShifter owner;
    private boolean isUndo;

    BatchRefAction(RefShifter shifter, boolean undoMode, RefTarget[] moveRecords,
            RefTarget[] primaryRecords, RefTarget[] secondaryRecords) {
        this.owner = shifter;
        this.isUndo = undoMode;

        // Move and secondary arrays may be null, and applyTargets skips a null array. The primary
        // array is cloned unconditionally, so passing null throws NullPointerException. Array
        // clone is shallow: the RefTarget objects themselves are shared with the caller.
        if (moveRecords != null) {
            this.moveTargets = moveRecords.clone();
        }

        if (secondaryRecords != null) {
            this.secondaryTargets = secondaryRecords.clone();
        }

        this.primaryTargets = primaryRecords.clone();
    }

    @Override
    public boolean undo() {
        super.undo();

        // isUndo chooses which owner flag undo raises and redo lowers; the other flag is left
        // unchanged.
        if (this.isUndo) {
            this.owner.noUndo = true;
        } else {
            this.owner.noRecord = true;
        }

        // Undo always passes true to prepare, while redo passes isUndo.
        this.owner.prepare(true, this.owner.mode);
        // Primary targets are restored first, then move targets, and secondary targets last. Only
        // the first two write back saved formulas; secondary cells keep their current formula and
        // are only re-adjusted.
        this.applyTargets(this.primaryTargets, true);
        this.applyTargets(this.moveTargets, true);
        this.applyTargets(this.secondaryTargets, false);

        // Walks the owner's columns from last to first and marks each one tracked on the owner
        // sheet's project.
        int i = this.owner.columns.length - 1;
        while (i >= 0) {
            RangeTracker.setRangeTracked(this.owner.sheet.getContext().getProject(),
                    this.owner.sheet.getName(), this.owner.columns[i], true);
            --i;
        }

        return true;
    }

    @Override
    public boolean redo() {
        super.redo();

        if (this.isUndo) {
            this.owner.noUndo = false;
        } else {
            this.owner.noRecord = false;
        }

        this.owner.prepare(this.isUndo, this.owner.mode);

        int i = this.owner.columns.length - 1;
        while (i >= 0) {
            RangeTracker.setRangeTracked(this.owner.sheet.getContext().getProject(),
                    this.owner.sheet.getName(), this.owner.columns[i], false);
            --i;
        }

        return true;
    }

    /**
     * Walks the array from the end and resolves each target to its document by sheetName, then to
     * its sheet by sheetIndex. A target is skipped when its document, workbook or sheet is
     * missing. With apply true, a clone of the saved formula is written using flag value 32, so
     * target.style itself is never placed in the sheet and can be reused on a later undo. With
     * apply false, the cell's current value is read instead. Either way, adjustFormulaCell runs on
     * the cell.
     */
    private void applyTargets(RefTarget[] targets, boolean apply) {
        if (targets == null) {
            return;
        }
        int i = targets.length - 1;
        while (i >= 0) {
            RefTarget target = targets[i];
            DocumentModel doc = this.owner
                    .sheet
                    .getContext()
                    .getProject()
                    .getDocs()
                    .getDocument(target.sheetName);
            if (doc != null) {
                Workbook workbook = doc.getWorkbook();
                if (workbook != null) {
                    SheetModel sheet = workbook.getSheet(target.sheetIndex);
                    if (sheet != null) {
                        int row = target.row;
                        int col = target.col;
                        Formula formula;
                        if (apply) {
                            // Put back a copy of the saved formula
                            formula = (ValueHolder) ((ValueHolder) target.style).clone();
                            sheet.putCell(row, col, formula, 32);
                        } else {
                            // This path requires the cell to hold a Formula; any other value fails
                            // the cast.
                            formula = (Formula) sheet.getCellValue(row, col);
                        }

                        RecalcEngine.adjustFormulaCell(sheet, row, col, formula);
                    }
                }
            }
            --i;
        }
    }
}
