package app.util;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class shape util used by the sheet program.
 */
public class ShapeUtil {
    public static Object toImageData(ISolidObject[] iSolidObjects, boolean flag) {
        return null;
    }
}
