package app.shape;

import emo.interfaces.graphics.ShapeView;

/**
 * Class shape events used by the sheet program.
 */
public class ShapeEvents {
    public static Object createSelectEvent(ShapeView shapeView, Object objectValue) {
        return null;
    }
}
