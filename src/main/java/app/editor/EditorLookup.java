package app.editor;

import app.text.view.DocumentView;
import emo.system.AppContext;

/**
 * Class editor lookup used by the sheet program.
 */
public class EditorLookup {
    public static DocumentView getActiveEditor(AppContext bookcontext) {
        return null;
    }
}
