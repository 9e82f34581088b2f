package app.draw;

import app.base.edit.TextObject;
import emo.interfaces.graphics.ISolidObject;

/**
 * Finds the text of drawing objects.
 */
public class TextObjects {

    /** The text of the first object that holds text (a text box, type 7), or null. */
    public static TextObject findText(ISolidObject[] objects) {
        if (objects != null) {
            for (ISolidObject o : objects) {
                if (o != null && o.getObjectType() == 7) {
                    return new TextObject(o);
                }
            }
        }
        return null;
    }
}
