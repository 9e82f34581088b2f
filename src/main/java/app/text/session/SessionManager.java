package app.text.session;

import app.editor.model.text.DocumentModel;

/**
 * Class session manager used by the sheet program.
 */
public class SessionManager {
    public static void begin(DocumentModel documentModel) {
    }

    public static void end(DocumentModel documentModel, boolean flag) {
    }
}
