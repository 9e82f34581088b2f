package app.editor.view;

import app.editor.model.text.DocumentModel;

/**
 * Class cell guard used by the sheet program.
 */
public class CellGuard {
    public static Object current;

    public static Object[] saveState(DocumentModel model, long l) {
        return null;
    }

    public static void restoreState(DocumentModel model, long start, long l, Object[] old) {
    }
}
