package app.doc.util;

import app.editor.model.text.DocumentModel;
import app.text.view.DocumentView;

/**
 * Sheet utils.
 */
public class SheetUtils {

    public static Object getSelection(DocumentView documentView) {
        return null;
    }

    public static int locate(DocumentModel documentModel, long l, long l2) {
        return 0;
    }

    public static long[] getRanges(DocumentView documentView) {
        return null;
    }

    public static int getMode(DocumentView documentView, byte b) {
        return 0;
    }
}
