package app.sheet.clip;

import app.editor.model.text.DocumentModel;
import app.text.view.DocumentView;
import emo.system.link.ClipItem;

/**
 * ClipHandler of the sheet (app.sheet.clip).
 */
public class ClipHandler {
    public static Object mode;

    public void bind(ClipItem p0) {
    }

    public void pasteSelection(boolean p0, long[] p1, DocumentModel p2, DocumentView p3, ClipItem p4) {
    }
}
