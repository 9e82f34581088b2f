package app.docio;

import emo.doors.DocumentModel;
import emo.system.AppContext;

/**
 * Document loader.
 */
public class DocumentLoader {

    public static DocumentModel open(AppContext appContext, String text) {
        return null;
    }
}
