package app.text.session;

import app.editor.model.text.DocumentModel;

/**
 * Class session manager used by the sheet program.
 */
public class SessionManager {
    public static void begin(DocumentModel doc) {
    }

    public static void end(DocumentModel doc, boolean flag) {
    }
}
