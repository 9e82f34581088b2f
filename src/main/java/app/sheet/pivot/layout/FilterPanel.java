package app.sheet.pivot.layout;

import app.input.SheetView;

/**
 * Links a pivot table to the sheet view that shows it, so that a change of the table or of the
 * active view refreshes the table.
 */
public class FilterPanel {
    private final CellStyleFactory table;
    private Object view;

    public FilterPanel(CellStyleFactory table) {
        this.table = table;
    }

    public CellStyleFactory getTable() {
        return table;
    }

    public Object getView() {
        return view;
    }

    /**
     * Attaches the table to a view, which the table's layout calls each time it is laid out: the
     * view shows it again, and the formula bar the active cell's new content. Returns the view it
     * was attached to before.
     */
    public Object attach(SheetView sheetView) {
        Object old = view;
        view = sheetView;
        if (sheetView != null) {
            sheetView.repaint();
            if (sheetView.getAppContext() != null && sheetView.getAppContext().formulaBar != null) {
                sheetView.getAppContext().formulaBar.refresh();
            }
        }
        return old;
    }

    public void setView(Object view) {
        this.view = view;
    }

    /** The active view changed to sheetView (null when none): the table follows it. */
    public Object notifyView(SheetView sheetView) {
        Object old = view;
        if (sheetView != null) {
            view = sheetView;
        }
        return old;
    }

    /** The table changed: it is refreshed. Returns the table. */
    public Object refresh(Object event) {
        if (table != null) {
            table.refresh();
        }
        return table;
    }

    public Object update(Object event) {
        return refresh(event);
    }
}
