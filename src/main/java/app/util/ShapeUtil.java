/*
 * Static helpers over solid objects, shape styles, shape views and the app context. They share no
 * state and need no call order. Each returns a fixed value whatever its arguments: null from
 * toImageData and getActiveObject, false from the three tests, and nothing from applyStyle and
 * applyFilter.
 */
package app.util;

import app.style.ShapeStyle;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext;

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

    public static ISolidObject getActiveObject(Object mainControl) {
        return null;
    }

    public static void applyFilter(Object mainControl, Object invocation, int n) {
    }

    public static boolean isInsertingShape(AppContext context) {
        return false;
    }

    public static boolean isDrawingShape(ShapeView view) {
        return false;
    }
}
