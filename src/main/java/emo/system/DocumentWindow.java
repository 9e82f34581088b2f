package emo.system;

/** A window of a document: the handler of its commands and the view it shows. */
public class DocumentWindow {

    private final DocumentEvent handler;
    private final Object content;

    public DocumentWindow(DocumentEvent handler, Object content) {
        this.handler = handler;
        this.content = content;
    }

    public DocumentEvent getHandler() {
        return handler;
    }

    public Object getContent() {
        return content;
    }

    private emo.doors.DocumentModel document;

    /** The document the window shows. */
    public emo.doors.DocumentModel getDocument() {
        return document;
    }

    public void setDocument(emo.doors.DocumentModel document) {
        this.document = document;
    }
}
