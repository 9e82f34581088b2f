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

    public void createStateEvent(ShapeView shapeView, ISolidObject iSolidObject, boolean flag) {
    }

    public void createSelectionEvent(SheetModel sheetModel, ISolidObject[] iSolidObjects, boolean flag) {
    }

    public static Object createRemoveEvent(ShapeView view, ISolidObject solidObject) {
        return null;
    }
}
