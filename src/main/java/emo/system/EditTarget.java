package emo.system;

/** A target of reference picking: a document, its kind and whether it was closed. */
public class EditTarget {

    public emo.doors.DocumentModel document;
    public int kind;
    public boolean closed;

    public EditTarget() {
    }

    public EditTarget(emo.doors.DocumentModel document, int kind) {
        this.document = document;
        this.kind = kind;
    }
}
