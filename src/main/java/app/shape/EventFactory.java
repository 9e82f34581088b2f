package app.shape;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * Class event factory used by the sheet program.
 */
public class EventFactory {
    public static Object create(Object objectValue, ISolidObject iSolidObject, boolean flag) {
        return null;
    }

    public static Object createAddEvent(ShapeView shapeView, ISolidObject iSolidObject, boolean flag) {
        return null;
    }

    public static Object createStateEvent(ShapeView shapeView, ISolidObject iSolidObject, boolean flag) {
        return null;
    }
}
