package app.docio;

import emo.doors.DocumentModel;
import emo.system.AppContext;

import java.io.File;

/**
 * Opens a document file for reading (for example the source of an import) without showing it.
 * <p>
 * Stand-in for the file readers: a document is made for an existing readable file; its contents
 * are not read here.
 */
public class DocumentLoader {

    /** A document for the file, or null when the file cannot be read. */
    public static DocumentModel open(AppContext context, String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || !file.canRead()) {
            return null;
        }
        DocumentModel doc = new DocumentModel(context);
        doc.setFilePath(file.getAbsolutePath());
        return doc;
    }
}
