package core.util;

import emo.interfaces.graphics.ISolidObject;
import app.ss.util.ShapeSelection;

/**
 * Texts about drawing objects for the info panel.
 */
public class ShapeText {

    private ShapeText() {
    }

    /** The text shown for a pasted object: its name. */
    public static String describe(ISolidObject object) {
        return ShapeSelection.describe(object);
    }
}
