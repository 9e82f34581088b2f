package app.graphics.shape;

import app.core.sheet.Sheet;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class shape utils used by the sheet program.
 */
public class ShapeUtils {
    public static void compact(ISolidObject[] iSolidObjects, ISolidObject[] iSolidObjects2) {
    }

    public static void attach(ISolidObject iSolidObject, Sheet sheet) {
    }
}
