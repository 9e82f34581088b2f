package app.editor.track;

import app.editor.model.text.DocumentModel;

/**
 * Class range lock used by the sheet program.
 */
public class RangeLock {
    public static void lock(DocumentModel model) {
    }

    public static void unlock(DocumentModel model, boolean flag) {
    }
}
