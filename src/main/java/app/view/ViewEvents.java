package app.view;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

/**
 * Class view events used by the sheet program.
 */
public class ViewEvents {
    public static Object createChangeEvent(ShapeView view, ISolidObject[] shs, boolean flag) {
        return null;
    }
}
