package app.text.edit;

import emo.doors.DocumentModel;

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
}
