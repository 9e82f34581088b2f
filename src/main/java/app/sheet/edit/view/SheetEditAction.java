package app.sheet.edit.view;

import app.model.sheet.Workbook;

/**
 * Puts back the window areas a custom view kept (Custom Views, Show): load takes them from the
 * book's shared objects, apply shows them in the active view; the book keeps them for the view
 * (restoreView) until the view shows its sheet (SheetView.setViewState).
 */
public class SheetEditAction {
    private Workbook host;
    private int viewId;
    /** The shared object the areas are kept in. */
    private int index = -1;
    /** {first row, first column} of the view's window, or null when none is kept. */
    private int[] areas;

    public SheetEditAction(Workbook host) {
        this.host = host;
    }

    public void load(int p0) {
        Object kept = ((emo.sheet.SheetBase) host).getSharedObject(p0);
        areas = kept instanceof int[] ? (int[]) kept : null;
        index = areas != null ? p0 : -1;
    }

    public void apply() {
        if (areas != null) {
            host.getDocument().getAppContext().getActiveView().scrollTo(0, areas[0], areas[1]);
        }
    }

    public void setViewId(int p0) {
        this.viewId = p0;
    }

    public int getViewId() {
        return viewId;
    }

    public int getIndex() {
        return index;
    }
}
