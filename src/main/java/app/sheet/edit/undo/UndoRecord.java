package app.sheet.edit.undo;

import app.model.sheet.FilterSource;
import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * The undoable change of the auto filter of a sheet when rows or columns are inserted or deleted:
 * it keeps a copy of the filter from before the change and the filter the change left.
 */
public class UndoRecord extends Change {
    private final SheetModel sheet;
    private final FilterSource before;
    private FilterSource after;
    private boolean removed;

    public UndoRecord(SheetModel sheet, FilterSource before) {
        this.sheet = sheet;
        this.before = before;
    }

    /** The change removed the filter of the sheet. */
    public void markRemoved() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        after = sheet.getFilterSource();
        sheet.setFilterSource(before);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        sheet.setFilterSource(removed ? null : after);
        return true;
    }
}
