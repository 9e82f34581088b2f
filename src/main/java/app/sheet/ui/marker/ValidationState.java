/*
 * Holds the state for one sheet view and its filter source: repaint bounds computed on first use,
 * a visibility flag and an auto filter set after construction.
 */
package app.sheet.ui.marker;

import app.filter.ui.AutoFilter;
import app.input.SheetView;
import app.model.sheet.FilterSource;
import java.awt.Rectangle;

/**
 * ValidationState of the sheet (app.sheet.ui.marker).
 */
public class ValidationState {
    private FilterSource dataRange;
    private SheetView cView;
    private SheetView view;
    private Rectangle bounds;
    private boolean visible;
    private AutoFilter filter;

    /**
     * Both view fields start as the same view; getBounds reads cView and getView returns view.
     */
    public ValidationState(SheetView cView, FilterSource dataRange) {
        this.cView = cView;
        this.view = cView;
        this.dataRange = dataRange;
    }

    public SheetView getView() {
        return view;
    }

    /** The area of the view to repaint; the whole view unless bounds were set. */
    public Rectangle getBounds() {
        // The rectangle is built on the first call and cached, so later size changes of the view
        // are not seen. For example, a 300 by 200 view gives (0, 0, 300, 200), and a null view
        // gives an empty rectangle.
        if (bounds == null) {
            bounds = cView == null ? new Rectangle() : new Rectangle(0, 0, cView.getWidth(), cView.getHeight());
        }
        return bounds;
    }

    public void setVisible(boolean p0) {
        this.visible = p0;
    }

    public void setFilter(AutoFilter p0) {
        this.filter = p0;
    }

    public void refresh(SheetView p0) {
    }
}
