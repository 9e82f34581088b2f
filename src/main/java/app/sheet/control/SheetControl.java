package app.sheet.control;

import app.sheet.select.FilterTable;
import java.util.Vector;

/**
 * SheetControl of the sheet (app.sheet.control).
 */
public class SheetControl {
    private Object view;
    private Object mediator;
    private FilterTable filter;
    private Vector ranges;

    public void update() {
        // GEN
        
    }

    public Object getView() {
        return view;
    }

    public Object getMediator() {
        return mediator;
    }

    public void select(Object p0) {
        // GEN
        
    }

    public FilterTable getFilter() {
        return filter;
    }

    public void setRanges(Vector p0) {
        this.ranges = p0;
    }
}
