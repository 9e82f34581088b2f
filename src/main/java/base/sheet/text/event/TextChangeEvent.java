/*
 * An immutable event value: the constructor stores the source, the changed document and the
 * change's offset and length, and each getter returns its field unchanged.
 */
package base.sheet.text.event;

import app.core.text.model.TextDocument;

import java.util.EventObject;

/**
 * Tells that the text of a document changed: where and how many characters.
 */
public class TextChangeEvent extends EventObject {

    private final TextDocument document;
    /**
     * Offset and length are stored as given; negative values are not rejected.
     */
    private final long offset;
    private final long length;

    public TextChangeEvent(Object source, TextDocument document, long offset, long length) {
        super(source);
        this.document = document;
        this.offset = offset;
        this.length = length;
    }

    public TextDocument getDocument() {
        return document;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }
}
