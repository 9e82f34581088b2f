package app.shape.mediator;

import app.core.sheet.Sheet;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class shape anchor used by the sheet program.
 */
public class ShapeAnchor {
    public static void update(ISolidObject shape) {
    }

    public static void attach(ISolidObject newShape, Sheet sheet) {
    }
}
