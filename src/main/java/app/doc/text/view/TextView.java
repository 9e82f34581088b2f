package app.doc.text.view;

import app.editor.model.text.DocumentModel;

/**
 * Text view.
 */
public class TextView {

    private Object textCaret;
    private int selectionStartOffset;
    private int selectionEndOffset;
    private TextView firstChild;
    private Object nextSibling;
    private Object inputAttributes;
    private String text;
    private DocumentModel documentModel;

    public Object getTextCaret() {
        return textCaret;
    }

    public int getSelectionStartOffset() {
        return selectionStartOffset;
    }

    public int getSelectionEndOffset() {
        return selectionEndOffset;
    }

    public TextView getFirstChild() {
        return firstChild;
    }

    public Object getNextSibling() {
        return nextSibling;
    }

    public String getTextRange(long l, long l2) {
        return null;
    }

    public void beginEditGroup() {
    }

    public Object getInputAttributes() {
        return inputAttributes;
    }

    public void endEditGroup(String text) {
    }

    public String getText() {
        return text;
    }

    public DocumentModel getDocumentModel() {
        return documentModel;
    }

    public void repaint() {
    }

    public int getSpan(byte b) {
        return 0;
    }
}
