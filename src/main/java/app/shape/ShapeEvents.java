package app.shape;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * Class shape events used by the sheet program.
 */
public class ShapeEvents {
    public static Object createSelectEvent(ShapeView view, Object objectValue) {
        return null;
    }

    public void createSelectionEvent(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
    }

    public void create(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
    }
}
