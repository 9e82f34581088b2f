package app.doc.edit;

import app.core.text.model.TextDocument;

/**
 * Text editor.
 */
public class TextEditor {

    private TextDocument document;
    private Object owner;
    private Object undoManager;
    private String charFormat;
    private int selectionLength;
    private long changeStart;
    private long changeEnd;
    private Object caret;
    private int state;

    public TextDocument getDocument() {
        return document;
    }

    public Object getOwner() {
        return owner;
    }

    public Object getUndoManager() {
        return undoManager;
    }

    public void beginUpdate() {
    }

    public void endUpdate() {
    }

    public String getCharFormat() {
        return charFormat;
    }

    public void selectAll() {
    }

    public int getSelectionLength() {
        return selectionLength;
    }

    public long getChangeStart() {
        return changeStart;
    }

    public long getChangeEnd() {
        return changeEnd;
    }

    public void commitChange(long l, long l2) {
    }

    public Object getCaret() {
        return caret;
    }

    public int getState() {
        return state;
    }

    public void stopEditing() {
    }
}
