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

    /** A selection event for the objects in the view: the view, the objects and the flag. */
    public static Object createSelectionEvent(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
        return java.util.Arrays.asList(shapeView, iSolidObjects, flag);
    }

    public static Object create(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
        return createSelectionEvent(shapeView, iSolidObjects, flag);
    }

    public static Object createObjectEvent(ShapeView view, ISolidObject commentObj, int n) {
        return null;
    }

    public static Object createObjectsEvent(ShapeView view, ISolidObject[] objects, int n) {
        return null;
    }

    public static Object createLayerEvent(ShapeView view, ISolidObject[] selectedObjects) {
        return null;
    }
}
