package app.area.document;

/**
 * An area of a document editor (the body, a header ...): the selection in it, as offsets.
 */
public class DocumentArea {

    private long selectionStart;
    private long selectionEnd;

    public void setSelection(long start, long end) {
        this.selectionStart = Math.min(start, end);
        this.selectionEnd = Math.max(start, end);
    }

    public long getSelectionStart() {
        return selectionStart;
    }

    public long getSelectionEnd() {
        return selectionEnd;
    }
}
