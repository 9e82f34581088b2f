/*
 * An undoable change that keeps the workbook, the columns array, a transform type and the
 * RefShifter it is given; undo and redo are the ones inherited from Change.
 */
package app.sheet.doc.edit;

import app.model.sheet.Workbook;
import app.sheet.edit.RefShifter;
import emo.doors.undo.Change;

/**
 * SheetShiftEdit of the sheet (app.sheet.doc.edit).
 */
public class SheetShiftEdit extends Change {
    private RefShifter shifter;
    private int transType;
    private int[] columns;
    private Workbook sheet;

    public SheetShiftEdit(Workbook sheet, int[] columns, int transType, RefShifter shifter) {
        this.sheet = sheet;
        this.columns = columns;
        this.transType = transType;
        this.shifter = shifter;
    }
}
