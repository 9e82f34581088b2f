package app.print.action;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;
import emo.sheet.PivotContainer;
import java.util.Vector;

/**
 * Class format undo action used by the sheet program.
 */
public class FormatUndoAction extends emo.doors.undo.ChangeList {
    SheetModel book;
    Vector vec;
    PivotContainer pc;

    public FormatUndoAction() {
    }

    public FormatUndoAction(SheetModel book, Vector vec, int n) {
        this.book = book;
        this.vec = vec;
    }

    /** The filter items of the sheet, kept for undo. */
    public FormatUndoAction(SheetModel book, app.datasource.CellFilters filters, int n) {
        this(book, filters == null || filters.getItems() == null ? null : new Vector(filters.getItems()), n);
    }

    public FormatUndoAction(PivotContainer pc, Vector vec, int n) {
        this.pc = pc;
        this.vec = vec;
    }

    /** The selection after the edit and the one before it, restored by redo and undo. */
    Vector rangesAfter;
    Vector rangesBefore;
    int activeRow;
    int activeColumn;

    public void setRanges(Vector after, Vector before) {
        this.rangesAfter = after;
        this.rangesBefore = before;
    }

    public void setSelectedRanges(Vector ranges) {
        this.rangesAfter = ranges;
    }

    public void setActiveCell(int row, int column) {
        this.activeRow = row;
        this.activeColumn = column;
    }
}
