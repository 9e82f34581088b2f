/*
 * Static methods that take a document model or an object; each body is empty, so a call returns at
 * once and leaves all state as it was.
 */
package app.text.edit;

import app.editor.model.text.DocumentModel;

/**
 * Class editor refresher used by the sheet program.
 */
public class EditorRefresher {
    public static void refreshAll() {
    }

    public static void prepare(DocumentModel documentModel) {
    }

    public static void reset(DocumentModel documentModel) {
    }

    public static void resetFont(Object objectValue) {
    }

    public static void resetLayout(Object objectValue) {
    }

    public static void flush(DocumentModel document) {
    }

    public static void refresh(DocumentModel document) {
    }
}
