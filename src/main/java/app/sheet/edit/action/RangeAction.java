package app.sheet.edit.action;

import app.model.sheet.FilterSource;
import app.shape.SheetTableView;
import app.sheet.edit.obj.DocRange;
import emo.doors.Copyable;
import emo.doors.undo.Change;

/**
 * RangeAction of the sheet (app.sheet.edit.action): a copy of a table's filter range from before
 * a change (savedRange) and the table. Undo puts the copy's bounds, rules, criteria and hidden rows
 * back on the table's filter range and keeps the ones it had for Redo; the rows themselves come
 * back with the sheet's record of its hidden rows, which the same step holds.
 */
public class RangeAction extends Change {
    private SheetTableView table;
    private DocRange savedRange;

    public RangeAction(DocRange savedRange, SheetTableView table) {
        this.savedRange = savedRange;
        this.table = table;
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
        FilterSource range = table.getDataRange();
        // a range the change dropped (its header row deleted) is kept itself: Undo puts it back, Redo drops it again
        if (range == null || savedRange == null) {
            table.setDataRange(savedRange);
            savedRange = (DocRange) range;
            return;
        }
        DocRange had = (DocRange) ((Copyable) range).clone();
        range.setStartRow(savedRange.getStartRow());
        range.setEndRow(savedRange.getEndRow());
        range.setStartColumn(savedRange.getStartColumn());
        range.setEndColumn(savedRange.getEndColumn());
        range.setCriteria(savedRange.getCriteria());
        range.setFilterFlags(savedRange.getFilterFlags());
        range.setHiddenRows(savedRange.getHiddenRows());
        savedRange = had;
    }
}
