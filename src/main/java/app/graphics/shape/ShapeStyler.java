package app.graphics.shape;

import app.common.spec.StyleAttributes;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class shape styler used by the sheet program.
 */
public class ShapeStyler {
    public static void applyStyle(ISolidObject group, StyleAttributes cellStyleAttributes) {
    }
}
