package app.graphics.shape;

import app.core.sheet.Sheet;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class shape utils used by the sheet program.
 */
public class ShapeUtils {
    public static void compact(ISolidObject[] oldObj, ISolidObject[] newCreateObj) {
    }

    public static void attach(ISolidObject solidObject, Sheet sheet) {
    }
}
