package app.sheet.edit;

import emo.doors.undo.Change;

/**
 * ShiftRecordEdit of the sheet (app.sheet.edit): the undo step of the formula references that an
 * insert or delete of rows, columns or cells moved (RefShifter.buildRows and buildCols). It holds
 * the formulas RefShifter.prepare saved before the shift; undo and redo are
 * BatchRefAction over them (the references shifted back, the saved formulas put back).
 */
public class ShiftRecordEdit extends Change {
    private RefTarget[] refOps;
    private RefTarget[] colOps;
    private RefTarget[] rowOps;
    private boolean insertMode;
    private RefShifter shifter;
    private final BatchRefAction action;

    public ShiftRecordEdit(RefShifter shifter, boolean insertMode, RefTarget[] rowOps, RefTarget[] colOps, RefTarget[] refOps) {
        this.shifter = shifter;
        this.insertMode = insertMode;
        this.rowOps = rowOps;
        this.colOps = colOps;
        this.refOps = refOps;
        this.action = new BatchRefAction(shifter, insertMode, rowOps, colOps, refOps);
    }

    @Override
    public boolean undo() {
        return super.undo() && action.undo();
    }

    @Override
    public boolean redo() {
        return super.redo() && action.redo();
    }
}
