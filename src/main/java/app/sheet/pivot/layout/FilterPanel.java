package app.sheet.pivot.layout;

import app.input.SheetView;

/**
 * FilterPanel of the sheet (app.sheet.pivot.layout).
 */
public class FilterPanel {
    private ClipPasteHelper copy0;
    private CellStyleFactory copy;
    private SheetView view;

    public FilterPanel(CellStyleFactory copy) {
        this.copy = copy;
    }

    public FilterPanel(ClipPasteHelper copy) {
        this.copy0 = copy;
    }

    public void attach(SheetView p0) {
        // GEN
        
    }

    public void setView(SheetView p0) {
        this.view = p0;
    }

    public void refresh(Object p0) {
        // GEN
        
    }

    public Object notifyView(SheetView p0) {
        // GEN
        return null;
    }
}
