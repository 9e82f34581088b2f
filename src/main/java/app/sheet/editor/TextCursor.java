package app.sheet.editor;

import app.text.view.DocumentView;

/**
 * TextCursor of the sheet (app.sheet.editor).
 */
public class TextCursor {
    private DocumentView documentView;
    private long startOffset;

    public DocumentView getDocumentView() {
        return documentView;
    }

    public long getStartOffset() {
        return startOffset;
    }
}
