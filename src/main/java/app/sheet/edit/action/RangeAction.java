package app.sheet.edit.action;

import app.model.sheet.FilterSource;
import app.shape.SheetTableView;
import app.sheet.edit.obj.DocRange;
import emo.doors.Copyable;
import emo.doors.undo.Change;

/**
 * RangeAction of the sheet (app.sheet.edit.action): a copy of a table's filter range from before
 * a change (p0) and the table (p1). Undo puts the copy's bounds, rules, criteria and hidden rows
 * back on the table's filter range and keeps the ones it had for Redo; the rows themselves come
 * back with the sheet's record of its hidden rows, which the same step holds.
 */
public class RangeAction extends Change {
    private SheetTableView p1;
    private DocRange p0;

    public RangeAction(DocRange p0, SheetTableView p1) {
        this.p0 = p0;
        this.p1 = p1;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        putBack();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        putBack();
        return true;
    }

    private void putBack() {
        FilterSource range = p1.getDataRange();
        // a range the change dropped (its header row deleted) is kept itself: Undo puts it back, Redo drops it again
        if (range == null || p0 == null) {
            p1.setDataRange(p0);
            p0 = (DocRange) range;
            return;
        }
        DocRange had = (DocRange) ((Copyable) range).clone();
        range.setStartRow(p0.getStartRow());
        range.setEndRow(p0.getEndRow());
        range.setStartColumn(p0.getStartColumn());
        range.setEndColumn(p0.getEndColumn());
        range.setCriteria(p0.getCriteria());
        range.setFilterFlags(p0.getFilterFlags());
        range.setHiddenRows(p0.getHiddenRows());
        p0 = had;
    }
}
