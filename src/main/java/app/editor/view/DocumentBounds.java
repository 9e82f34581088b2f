package app.editor.view;

import app.editor.model.text.DocumentModel;

/**
 * Class document bounds used by the sheet program.
 */
public class DocumentBounds {
    public static int getEnd(DocumentModel model, long l) {
        return 0;
    }
}
