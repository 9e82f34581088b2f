package app.ss.util;

import emo.interfaces.graphics.ISolidObject;

/**
 * Describes the selected object for the status bar.
 */
public class ShapeSelection {

    private ShapeSelection() {
    }

    /** The status text for one selected object: its name. */
    public static String describe(ISolidObject object) {
        return object == null ? "" : SelectionUtil.getObjectName(object);
    }
}
