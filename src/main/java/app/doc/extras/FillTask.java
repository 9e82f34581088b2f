package app.doc.extras;

import app.text.view.DocumentView;

/**
 * The document a paragraph formatter works on: its view and where each paragraph starts and
 * ends (paragraph {@code i} spans the text offsets start..end).
 */
public class FillTask {

    public final DocumentView view;
    private final long[] paragraphStarts;
    private final long textLength;

    /** A document whose paragraphs start at the given offsets and whose text is that long. */
    public FillTask(DocumentView view, long[] paragraphStarts, long textLength) {
        this.view = view;
        this.paragraphStarts = paragraphStarts == null ? new long[] {0} : paragraphStarts.clone();
        this.textLength = textLength;
    }

    public long getParagraphStart(int index) {
        return paragraphStarts[Math.max(0, Math.min(index, paragraphStarts.length - 1))];
    }

    public long getParagraphEnd(int index) {
        return index + 1 < paragraphStarts.length ? paragraphStarts[index + 1] : textLength;
    }

    public int getParagraphCount() {
        return paragraphStarts.length;
    }
}
