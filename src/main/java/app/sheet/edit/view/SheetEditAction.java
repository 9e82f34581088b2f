package app.sheet.edit.view;

import app.model.sheet.Workbook;

/**
 * Puts back the window areas a custom view kept (Custom Views, Show): load takes them from the
 * book's shared objects, apply shows them in the active view.
 */
public class SheetEditAction {
    private Workbook host;
    private int viewId;
    /** {first row, first column} of the view's window, or null when none is kept. */
    private int[] areas;

    public SheetEditAction(Workbook host) {
        this.host = host;
    }

    public void load(int p0) {
        Object kept = ((emo.sheet.SheetBase) host).getSharedObject(p0);
        areas = kept instanceof int[] ? (int[]) kept : null;
    }

    /** Shows the areas in the active view once Show has put back the view's sheet (later on the event queue). */
    public void apply() {
        if (areas != null) {
            int[] shown = areas;
            app.input.SheetView view = host.getDocument().getAppContext().getActiveView();
            javax.swing.SwingUtilities.invokeLater(() -> view.scrollTo(0, shown[0], shown[1]));
        }
    }

    public void setViewId(int p0) {
        this.viewId = p0;
    }
}
