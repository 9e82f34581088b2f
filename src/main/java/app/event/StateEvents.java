package app.event;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * Class state events used by the sheet program.
 */
public class StateEvents {
    public void create(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
    }

    public void createEvent(ShapeView shapeView, ISolidObject[] iSolidObjects, boolean flag) {
    }

    public static Object selectionEvent(Object view, ISolidObject[] sos) {
        return null;
    }

    public static Object toggleEvent(Object view, ISolidObject[] selectedObjects, boolean flag, int n) {
        return null;
    }
}
