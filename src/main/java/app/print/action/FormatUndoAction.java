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

    /**
     * The sheet's rule regions (n 1: conditional formats) as they are before an edit; undo puts
     * them back and redo puts the edited ones back.
     */
    public FormatUndoAction(SheetModel book, Vector vec, int n) {
        this.book = book;
        this.vec = vec;
        if (n == 1) {
            condFormats = true;
            before = copyRegions(vec);
        }
        validations = n == 0;
        validBefore = validations && book != null && vec != book.getValidationRanges() ? vec : null;
    }

    /** The filter items of the sheet, kept for undo. */
    public FormatUndoAction(SheetModel book, app.datasource.CellFilters filters, int n) {
        this.book = book;
        this.vec = filters == null || filters.getItems() == null ? null : new Vector(filters.getItems());
    }

    private boolean condFormats;
    private Vector before;
    private Vector after;
    /** n 0: the sheet's validation ranges as undo found them, put back by redo; a copy given (vec) is put back by undo. */
    private boolean validations;
    private Vector validAfter;
    private Vector validBefore;

    private static Vector copyRegions(Vector regions) {
        Vector copy = new Vector();
        for (int i = 0; regions != null && i < regions.size(); i++) {
            Object r = regions.get(i);
            copy.add(r instanceof app.sheet.edit.Region ? ((app.sheet.edit.Region) r).clone() : r);
        }
        return copy;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (condFormats && book != null) {
            after = copyRegions(book.getCondFormatRegions());
            book.setCondFormatRegions(copyRegions(before));
        }
        if (validations && book != null) {
            validAfter = new Vector(book.getValidationRanges());
            if (validBefore != null) {
                book.setValidationRanges(new Vector(validBefore));
            }
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (condFormats && book != null && after != null) {
            book.setCondFormatRegions(copyRegions(after));
        }
        if (validations && book != null && validAfter != null) {
            Vector ranges = book.getValidationRanges();
            ranges.clear();
            ranges.addAll(validAfter);
        }
        return true;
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
