package app.event;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * Class state events used by the sheet program.
 */
public class StateEvents {
    public static Object create(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
        return null;
    }

    public static Object createEvent(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
        return null;
    }
}
