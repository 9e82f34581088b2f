package app.chart.input.text;

import app.text.view.DocumentView;

/**
 * The cursor of a chart text being edited: the view it edits and its offset. Offsets carry the
 * text number in their high half; {@link #getTextStart(long)} gives the start of that text.
 */
public class TextCursor {

    private final DocumentView view;
    private long offset;

    public TextCursor(DocumentView view) {
        this.view = view;
    }

    public DocumentView getView() {
        return view;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /** The start offset of the text that holds the offset (its high half, low half zero). */
    public static long getTextStart(long offset) {
        return offset & 0xffffffff00000000L;
    }
}
