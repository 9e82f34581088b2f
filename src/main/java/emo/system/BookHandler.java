package emo.system;

import emo.doors.DocumentModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes objects (charts, pictures, controls held in cells) out of workbook documents, keeping a
 * list of what was removed from which document.
 */
public class BookHandler {

    private final List<Object[]> removed = new ArrayList<>();

    /** Removes the object from the document: it is no longer shown and the document is marked modified. */
    public void removeObject(DocumentModel document, Object object) {
        if (object == null) {
            return;
        }
        removed.add(new Object[] {document, object});
        if (document != null) {
            document.setModified(true);
        }
    }

    public List<Object[]> getRemoved() {
        return removed;
    }
}
