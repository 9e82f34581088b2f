package app.util;

import core.fmt.style.ShapeStyle;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class shape util used by the sheet program.
 */
public class ShapeUtil {
    public static Object toImageData(ISolidObject[] iSolidObjects, boolean flag) {
        return null;
    }

    public static void applyStyle(ISolidObject iSolidObject, ShapeStyle shapeStyle) {
    }

    public static boolean isQuarterTurn(Object objectValue) {
        return false;
    }
}
