package app.range.shape;

import java.awt.geom.Rectangle2D;

/**
 * Class range mediator used by the sheet program.
 */
public class RangeMediator extends emo.interfaces.graphics.IShapeMediator {
    Rectangle2D visibleBounds;

    public Rectangle2D getVisibleBounds() {
        return visibleBounds;
    }
}
