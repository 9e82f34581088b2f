package app.shape;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * Class shape events used by the sheet program.
 */
public class ShapeEvents {
    public static Object createSelectEvent(ShapeView shapeView, Object objectValue) {
        return null;
    }

    public static Object createSelectionEvent(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
        return null;
    }

    public static Object create(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
        return null;
    }
}
