package base.draw;

import emo.interfaces.graphics.ISolidObject;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Moves dragged shapes when the view scrolls under them during a drag.
 */
public class ShapeMover {

    private boolean copyMode;
    private boolean constrained;
    private boolean snapped;
    private final Point lastPoint = new Point();

    /** In copy mode the drag makes copies instead of moving the shapes. */
    public void setCopyMode(boolean copy) {
        this.copyMode = copy;
    }

    public boolean isCopyMode() {
        return copyMode;
    }

    /**
     * Moves the shapes by the distance the view origin moved from oldOrigin to newOrigin.
     * constrain keeps the move to one axis (the larger one); snap asks for grid snapping.
     */
    public void moveObjects(ISolidObject[] shapes, Point point, Point2D oldOrigin, Point2D newOrigin,
            boolean constrain, boolean snap) {
        this.constrained = constrain;
        this.snapped = snap;
        this.lastPoint.setLocation(point);
        if (shapes == null || copyMode) {
            return;
        }
        double dx = newOrigin.getX() - oldOrigin.getX();
        double dy = newOrigin.getY() - oldOrigin.getY();
        if (constrain) {
            if (Math.abs(dx) >= Math.abs(dy)) {
                dy = 0;
            } else {
                dx = 0;
            }
        }
        for (ISolidObject shape : shapes) {
            Object bounds = shape == null ? null : shape.getRectBounds();
            if (bounds instanceof Rectangle2D) {
                Rectangle2D r = (Rectangle2D) bounds;
                shape.setXY(r.getX() + dx, r.getY() + dy);
            }
        }
    }

    public boolean isConstrained() {
        return constrained;
    }

    public boolean isSnapped() {
        return snapped;
    }

    /** The drag point of the last move. */
    public Point getLastPoint() {
        return new Point(lastPoint);
    }
}
