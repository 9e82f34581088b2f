package app.sheet.pivot.layout;

import app.input.SheetView;

/**
 * FilterPanel of the sheet (app.sheet.pivot.layout).
 */
public class FilterPanel {
    private CellStyleFactory copy;
    private Object view;

    public FilterPanel(CellStyleFactory copy) {
        this.copy = copy;
    }

    public Object attach(SheetView p0) {
        return null;
    }

    public void setView(Object p0) {
        this.view = p0;
    }

    public Object refresh(Object p0) {
        return null;
    }

    public Object notifyView(SheetView p0) {
        return null;
    }
}
