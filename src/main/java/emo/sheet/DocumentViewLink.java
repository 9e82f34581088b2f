package emo.sheet;

import app.model.sheet.Workbook;
import emo.doors.DocumentModel;

/**
 * Binds a document to the workbook it shows (used when a workbook is made for a new document).
 */
public class DocumentViewLink {

    private final SheetBase book;

    public DocumentViewLink(SheetBase book) {
        this.book = book;
    }

    /** Makes the document show this workbook. */
    public void attach(DocumentModel document) {
        if (document != null && book instanceof Workbook) {
            document.setWorkbook((Workbook) book);
        }
    }
}
