package app.text;

import app.text.view.DocumentView;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class shape text util used by the sheet program.
 */
public class ShapeTextUtil {
    public static DocumentView getDocumentView(ISolidObject[] sos) {
        return null;
    }

    public static ISolidObject[] expandComposite(ISolidObject[] iSolidObjects) {
        return null;
    }

    public static DocumentView getActiveDocumentView(Object mainControl) {
        return null;
    }
}
