package emo.system;

/**
 * A window of a document: the handler of its commands, the pane it shows (a handler too, the
 * window's own handler unless another pane is shown), the view and the document.
 */
public class DocumentWindow {

    private final DocumentEvent handler;
    private final Object view;
    private DocumentEvent content;
    public emo.doors.DocumentModel document;

    public DocumentWindow(DocumentEvent handler, Object view) {
        this.handler = handler;
        this.view = view;
        this.content = handler;
    }

    public DocumentEvent getHandler() {
        return handler;
    }

    /** The pane shown in the window (a print preview, say), as its handler. */
    public DocumentEvent getContent() {
        return content;
    }

    public void setContent(DocumentEvent content) {
        this.content = content;
    }

    /** The view the window shows. */
    public Object getView() {
        return view;
    }

    /** The document the window shows. */
    public emo.doors.DocumentModel getDocument() {
        return document;
    }

    public void setDocument(emo.doors.DocumentModel document) {
        this.document = document;
    }
}
