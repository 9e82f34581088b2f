package app.draw;

import app.base.edit.TextObject;
import emo.interfaces.graphics.ISolidObject;

/**
 * Text objects.
 */
public class TextObjects {

    public static TextObject findText(ISolidObject[] iSolidObjects) {
        return null;
    }
}
