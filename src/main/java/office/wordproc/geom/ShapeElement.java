package office.wordproc.geom;

import app.render.style.ObjectInfo;

import java.awt.geom.Rectangle2D;

/**
 * A shape placed in a line of text, with its bounds at zoom 1.
 */
public class ShapeElement extends ObjectInfo {

    private final Rectangle2D bounds;

    public ShapeElement(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /** The bounds multiplied by the zoom factor scale. */
    public Rectangle2D getScaledBounds(float scale) {
        return new Rectangle2D.Double(bounds.getX() * scale, bounds.getY() * scale,
                bounds.getWidth() * scale, bounds.getHeight() * scale);
    }
}
