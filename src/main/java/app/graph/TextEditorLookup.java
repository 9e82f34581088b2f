package app.graph;

import app.text.view.DocumentView;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class text editor lookup used by the sheet program.
 */
public class TextEditorLookup {
    public static DocumentView findEditor(ISolidObject[] selectList) {
        return null;
    }
}
