package app.cell.comment;

/**
 * The drawing view of a sheet's object layer (DocFlags.getView): it moves dragged objects and
 * gives the view origin; one drag of objects at a time is tracked for all panes.
 */
public class SheetPane extends emo.interfaces.graphics.ShapeView {

    private static final long serialVersionUID = 1L;

    private final base.draw.ShapeMover shapeMover = new base.draw.ShapeMover();

    /** Moves the dragged shapes when the view scrolls under them. */
    public base.draw.ShapeMover getShapeMover() {
        return shapeMover;
    }

    /** The origin (scroll position in pixels) of the pane of a sheet view. */
    @Override
    public java.awt.geom.Point2D getViewLocation(app.model.sheet.Document2 view, app.model.sheet.SheetModel sheet, int pane) {
        if (view instanceof app.input.SheetView) {
            app.input.SheetView v = (app.input.SheetView) view;
            return new java.awt.geom.Point2D.Double(v.getScrollX(pane), v.getScrollY(pane));
        }
        return super.getViewLocation(view, sheet, pane);
    }

    private static boolean dragging;

    public static boolean isDragging() {
        return dragging;
    }

    public static void setDragging(boolean value) {
        dragging = value;
    }
}
