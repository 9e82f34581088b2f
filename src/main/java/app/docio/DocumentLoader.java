package app.docio;

import app.persist.BookFile;
import emo.doors.DocumentModel;
import emo.system.AppContext;

import java.io.File;

/**
 * Opens a document file for reading (for example the source of an import) without showing it:
 * the file is read as File > Open reads it ({@link BookFile#open}: the program's own format, CSV
 * and text).
 */
public class DocumentLoader {

    /** A document holding the file's workbook, or null when the file cannot be read. */
    public static DocumentModel open(AppContext context, String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || !file.canRead()) {
            return null;
        }
        DocumentModel doc = new DocumentModel(context);
        doc.setFilePath(file.getAbsolutePath());
        new app.input.AttributeController(context).dispatchCommand(4173 | (1 << 16), doc);
        return BookFile.open(doc.getWorkbook(), file) ? doc : null;
    }
}
