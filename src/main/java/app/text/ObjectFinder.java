package app.text;

import app.text.view.DocumentView;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class object finder used by the sheet program.
 */
public class ObjectFinder {
    public static DocumentView find(ISolidObject[] selected) {
        return null;
    }
}
