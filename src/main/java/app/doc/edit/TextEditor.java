package app.doc.edit;

import app.base.edit.HistoryManager;
import app.core.text.model.TextDocument;

/**
 * The editor of a text document: the document, its owner (the object or cell being edited), the
 * caret and selection, the range changed since the last commit, and the editing state.
 */
public class TextEditor {

    /** The character format at the caret. */
    public static class CharFormat {
        private float fontSize = 11f;

        public float getFontSize() {
            return fontSize;
        }

        public void setFontSize(float fontSize) {
            this.fontSize = fontSize;
        }
    }

    /** The caret: an offset in the document. */
    public static class Caret {
        private long position;

        public long getPosition() {
            return position;
        }

        public void setPosition(long position) {
            this.position = position;
        }
    }

    private final TextDocument document;
    private final Object owner;
    private final Caret caret = new Caret();
    private final CharFormat charFormat = new CharFormat();
    private long selectionStart;
    private long selectionLength;
    private long changeStart = -1;
    private long changeEnd = -1;
    /** 1 while editing, 0 otherwise. */
    private int state = 1;

    public TextEditor(TextDocument document, Object owner) {
        this.document = document != null ? document : new TextDocument();
        this.owner = owner;
    }

    public TextDocument getDocument() {
        return document;
    }

    public Object getOwner() {
        return owner;
    }

    public HistoryManager getUndoManager() {
        return document.getHistory();
    }

    public CharFormat getCharFormat() {
        return charFormat;
    }

    public Caret getCaret() {
        return caret;
    }

    public void resetCaret() {
        caret.setPosition(0);
        selectionStart = 0;
        selectionLength = 0;
    }

    public void selectAll() {
        selectionStart = 0;
        selectionLength = Math.max(0, document.getLength() - 1);
    }

    public long getSelectionStart() {
        return selectionStart;
    }

    public long getSelectionLength() {
        return selectionLength;
    }

    /** Removes all text. */
    public void clear() {
        document.remove(0, document.getLength());
        resetCaret();
    }

    public void beginUpdate() {
        document.beginUpdate();
        changeStart = caret.getPosition();
    }

    public void endUpdate() {
        document.endUpdate();
        changeEnd = Math.max(changeStart, caret.getPosition());
    }

    public long getChangeStart() {
        return changeStart;
    }

    public long getChangeEnd() {
        return changeEnd;
    }

    /** Takes the changed range as done and clears it. */
    public void commitChange(long start, long end) {
        changeStart = -1;
        changeEnd = -1;
        document.markChanged();
    }

    public int getState() {
        return state;
    }

    public void stopEditing() {
        state = 0;
    }

    /** Removes the selected text and leaves the caret at the selection's start. */
    public void deleteSelection() {
        if (selectionLength > 0) {
            document.remove(selectionStart, selectionLength);
        }
        caret.setPosition(selectionStart);
        selectionLength = 0;
    }
}
