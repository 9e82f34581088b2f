package app.range.shape;

import java.awt.geom.Rectangle2D;

/**
 * Class range mediator used by the sheet program.
 */
public class RangeMediator {
    Rectangle2D visibleBounds;

    public Rectangle2D getVisibleBounds() {
        return visibleBounds;
    }
}
