package app.sheet.doc.edit;

import app.model.sheet.Workbook;
import app.sheet.edit.RefShifter;
import emo.doors.undo.Change;

/**
 * SheetShiftEdit of the sheet (app.sheet.doc.edit).
 */
public class SheetShiftEdit extends Change {
    private RefShifter p3;
    private int transType;
    private int[] columns;
    private Workbook sheet;

    public SheetShiftEdit(Workbook sheet, int[] columns, int transType, RefShifter p3) {
        this.sheet = sheet;
        this.columns = columns;
        this.transType = transType;
        this.p3 = p3;
    }
}
