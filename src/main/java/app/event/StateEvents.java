package app.event;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * Class state events used by the sheet program.
 */
public class StateEvents {
    /** A state event for the objects in the view: the view, the objects and the flag. */
    public static Object create(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
        return java.util.Arrays.asList(shapeView, iSolidObjects, flag);
    }

    /** A state event for the objects in the view, with the flag off. */
    public static Object create(ShapeView shapeView, ISolidObject[] iSolidObjects) {
        return create(shapeView, iSolidObjects, false);
    }

    public static Object createEvent(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
        return create(shapeView, iSolidObjects, flag);
    }
    public static Object createSelectionEvent(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
        return create(shapeView, iSolidObjects, flag);
    }

    public static Object selectionEvent(Object view, ISolidObject[] sos) {
        return null;
    }

    public static Object toggleEvent(Object view, ISolidObject[] selectedObjects, boolean flag, int n) {
        return null;
    }
}
