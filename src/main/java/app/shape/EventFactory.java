package app.shape;

import app.model.sheet.SheetModel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * Class event factory used by the sheet program.
 */
public class EventFactory {
    public static Object create(Object view, ISolidObject solidObj, boolean flag) {
        return null;
    }

    public static Object createAddEvent(ShapeView shapeView, ISolidObject solidObject, boolean flag) {
        return null;
    }

    /** A state event for the object in the view: the view, the object and the flag. */
    public static Object createStateEvent(ShapeView shapeView, ISolidObject iSolidObject, boolean flag) {
        return java.util.Arrays.asList(shapeView, iSolidObject, flag);
    }

    /** A selection event for the objects: the source, the objects and the flag. */
    public static Object createSelectionEvent(Object sheetModel, ISolidObject[] iSolidObjects, boolean flag) {
        return java.util.Arrays.asList(sheetModel, iSolidObjects, flag);
    }

    public static Object createRemoveEvent(ShapeView view, ISolidObject solidObject) {
        return null;
    }
}
