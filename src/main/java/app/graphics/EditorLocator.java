package app.graphics;

import app.text.view.DocumentView;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class editor locator used by the sheet program.
 */
public class EditorLocator {
    public static DocumentView findEditor(ISolidObject[] obs) {
        return null;
    }
}
