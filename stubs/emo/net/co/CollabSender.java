package emo.net.co;

import app.model.sheet.Workbook;
import emo.doors.DocumentModel;
import emo.net.onlinediscussion.ShareServer;
import emo.system.AppContext;

/**
 * Stand-in for the collaboration sender of a shared workbook (the online service is a host this
 * project lacks): a message {payload, uid} of the program (value, its main control) goes, for the
 * active workbook of that program, to the other programs sharing it through the program's relay
 * link ({@link ShareServer}).
 */
public class CollabSender {
    public static void send(Object value, int type, Object[] objects, int flags) {
        AppContext app = AppContext.of(value);
        DocumentModel doc = app == null ? null : app.getDocumentManager().getActiveDocument();
        Workbook book = doc == null ? null : doc.getWorkbook();
        if (book == null || objects == null || objects.length == 0 || !(objects[0] instanceof String)) {
            return;
        }
        ShareServer.instance(app.getMainFrame()).deliverToAll(book.getBookId(), (String) objects[0], objects.length > 1 ? objects[1] : null);
    }
}
