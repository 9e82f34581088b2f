package app.ss.util;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class shape filter used by the sheet program.
 */
public class ShapeFilter {
    public static ISolidObject[] filter(ISolidObject[] selectedObjects) {
        return null;
    }
}
