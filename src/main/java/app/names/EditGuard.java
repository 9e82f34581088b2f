/*
 * Drives the selection overlay of the active view, but only if that view has the given id at
 * construction; otherwise book and undo stay null, and every method other than dispose needs them
 * set.
 */
package app.names;

import app.model.sheet.SheetModel;
import app.sheet.guides.SelectionOverlay;
import app.input.SheetView;
import emo.doors.Disposable;
import emo.interfaces.ss.ma.SelectionControl;

public class EditGuard implements SelectionControl, Disposable {
    private SheetModel book = null;
    private SelectionOverlay undo = null;

    public EditGuard(SheetModel book, int viewId) {
        SheetView view = book.getDocument().getMainControl().getActiveView();
        // only bind when the active view is the requested one
        if (view != null && view.getViewId() == viewId) {
            this.undo = view.getSelectionOverlay();
            this.book = book;
        }

    }

    public void setRange(int row, int column) {
        this.undo.updateSelection(row, column);
    }

    public boolean isActive() {
        // Either of the flags 4 or 8 makes it active: flags 4 give true, flags 1 give false.
        return (this.book.getEditFlags() & 12) != 0;
    }

    public void setRowIndex(int row) {
        this.undo.updateSelection(row, 0);
    }

    public void setColIndex(int column) {
        this.undo.updateSelection(0, column);
    }

    public void commitIfActive() {
        if (this.isActive()) {
            this.undo.reselect();
        }

    }

    public void dispose() {
        this.book = null;
        this.undo = null;
    }
}
