package app.cell.text;

import app.text.view.DocumentView;

/**
 * The cursor of a text being edited in a cell: the view it edits and its offset in the text,
 * read from the view's selection on {@link #update()}.
 */
public class TextCursor {

    private final DocumentView document;
    private long offset;

    public TextCursor(DocumentView document) {
        this.document = document;
    }

    public DocumentView getDocument() {
        return document;
    }

    public long getOffset() {
        return offset;
    }

    /** Takes the offset from the view's selection end. */
    public void update() {
        if (document != null) {
            offset = document.getSelectionEnd();
        }
    }
}
