package app.cell.text;

import app.text.view.DocumentView;

/**
 * Text cursor.
 */
public class TextCursor {

    private DocumentView document;
    private long offset;

    public DocumentView getDocument() {
        return document;
    }

    public long getOffset() {
        return offset;
    }

    public void update() {
    }
}
