package app.sheet.edit.action;

import app.shape.SheetTableView;
import app.sheet.edit.obj.DocRange;
import emo.doors.undo.Change;

/**
 * RangeAction of the sheet (app.sheet.edit.action).
 */
public class RangeAction extends Change {
    private SheetTableView p1;
    private DocRange p0;

    public RangeAction(DocRange p0, SheetTableView p1) {
        this.p0 = p0;
        this.p1 = p1;
    }
}
