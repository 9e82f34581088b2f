package app.base.edit;

import emo.interfaces.graphics.ISolidObject;

/**
 * The text of a drawing object being edited: the object that contains it, the cursor and the
 * selection (offsets in the text).
 */
public class TextObject {

    /** The insertion point. */
    public static final class Cursor {
        private long offset;

        public long getOffset() {
            return offset;
        }

        public void setOffset(long offset) {
            this.offset = offset;
        }
    }

    private final ISolidObject container;
    private final Cursor cursor = new Cursor();
    private long selectionStart;
    private long selectionEnd;

    public TextObject(ISolidObject container) {
        this.container = container;
    }

    public ISolidObject getContainer() {
        return container;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public long getSelectionStart() {
        return selectionStart;
    }

    public long getSelectionEnd() {
        return selectionEnd;
    }

    public void select(long start, long end) {
        this.selectionStart = Math.min(start, end);
        this.selectionEnd = Math.max(start, end);
        cursor.setOffset(end);
    }
}
