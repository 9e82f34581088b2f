package app.doc.text.model;

import app.core.text.model.TextDocument;

/**
 * A span of a text document with the attributes it carries: its start and end offsets.
 */
public class TextRange {

    private final long start;
    private final long end;
    private final Object attributes;

    public TextRange() {
        this(0, 0, null);
    }

    public TextRange(long start, long end, Object attributes) {
        this.start = start;
        this.end = end;
        this.attributes = attributes;
    }

    public long getStart(TextDocument doc) {
        return start;
    }

    public long getEnd(TextDocument doc) {
        return end;
    }

    public Object getAttributes() {
        return attributes;
    }
}
