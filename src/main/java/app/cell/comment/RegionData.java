package app.cell.comment;

import java.awt.geom.Point2D;

/**
 * The part of a sheet a comment view shows: the pane's area and where the view sits in it.
 */
public interface RegionData {

    /** Sets the area (a cell range of the pane) the view shows. */
    void setArea(Object area);

    void setViewLocation(Point2D location);

    /** Follows a mouse drag in the view; release ends the drag at a point on the screen. */
    interface MouseTracker {
        void release(java.awt.Point screenPoint);
    }

    /** The tracker of the mouse drag going on in the view, or null when no drag is. */
    default MouseTracker getMouseTracker() {
        return null;
    }

    /** The bounds of the view in its own coordinates (0, 0, width, height). */
    static java.awt.geom.Rectangle2D.Float getViewBounds(CellEditView view) {
        return new java.awt.geom.Rectangle2D.Float(0f, 0f, view.getWidth(), view.getHeight());
    }

    /** The bounds of a shape view (nothing known of its size: empty bounds at 0, 0). */
    static java.awt.geom.Rectangle2D.Float getViewBounds(emo.interfaces.graphics.ShapeView view) {
        if (view instanceof CellEditView) {
            return getViewBounds((CellEditView) view);
        }
        return new java.awt.geom.Rectangle2D.Float();
    }
}
